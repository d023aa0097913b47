/*
 * Opens the Device Manager dialog, or activates it if one is already open. It registers as a
 * property-change listener on the workbench actions manager in init and unregisters in dispose.
 * While a "loadingRemoteRegisters" event reports true, the action is disabled.
 */
package com.pelviza.workbench.remoteConfiguration.internal.ui.remoteConfigurations;

import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Opens the Device Manager (or brings the open one to the front). It is disabled while a view
 * reads registers from the current target ("loadingRemoteRegisters"), so the target cannot
 * change under it.
 */
public class DeviceManagerActionDelegate implements IWorkbenchWindowActionDelegate, IPropertyChangeListener {

	private IWorkbenchWindow window;
	/**
	 * Null until selectionChanged first hands over the action, so propertyChange ignores any event
	 * that comes before that.
	 */
	private IAction action;

	public void init(IWorkbenchWindow window) {
		this.window = window;
		RemoteConfigurationPlugin.getDefault().getWorkbenchActionsManager().addPropertyChangeListener(this);
	}

	public void dispose() {
		RemoteConfigurationPlugin.getDefault().getWorkbenchActionsManager().removePropertyChangeListener(this);
	}

	public void run(IAction action) {
		RemoteTargetsConfigurationDialog dialog = RemoteTargetsConfigurationDialog.getCurrentlyVisibleRemoteConfigurationDialog();
		if (dialog != null)
			dialog.getShell().setActive();
		else
			new RemoteTargetsConfigurationDialog(window.getShell(), "Device Manager").open(); //$NON-NLS-1$
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.action = action;
	}

	public void propertyChange(final PropertyChangeEvent event) {
		if (action != null && "loadingRemoteRegisters".equals(event.getProperty())) { //$NON-NLS-1$
			// asyncExec makes setEnabled run on the UI thread, whatever thread fired the event.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Only Boolean.TRUE disables the action; false, null or any other value
					// enables it.
					action.setEnabled(!Boolean.TRUE.equals(event.getNewValue()));
				}
			});
		}
	}
}
