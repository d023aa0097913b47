package com.pelviza.lxnetes.ui.actions;

import com.pelviza.lxnetes.ui.dialogs.UpdateFlashDialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Update Flash of the target action set (and of the cheat sheets): reads the flash partitions of
 * the current target and opens the Update Flash dialog on them.
 */
public class UpdateFlashAction implements IWorkbenchWindowActionDelegate {

	private static final String TITLE = "Update Flash"; //$NON-NLS-1$

	private IWorkbenchWindow window;

	public void run(IAction action) {
		IWorkbenchWindow w = window != null ? window : PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// The dialog sets its help on the shell it is given, so it gets one of its own over the
		// window, disposed with the dialog.
		Shell shell = new Shell(w.getShell());
		UpdateFlashDialog dialog = new UpdateFlashDialog(shell, TITLE, TITLE,
				"Mark the partitions to update and choose their image files.", IMessageProvider.NONE); //$NON-NLS-1$
		IStatus status = dialog.readMTDPartitions();
		if (!status.isOK()) {
			ErrorDialog.openError(w.getShell(), TITLE, "The flash partitions of the target could not be read.", status); //$NON-NLS-1$
			shell.dispose();
			return;
		}
		dialog.setSize(UpdateFlashDialog.WIDTH, UpdateFlashDialog.HEIGHT, UpdateFlashDialog.MINIMUM_WIDTH,
				UpdateFlashDialog.MINIMUM_HEIGHT);
		dialog.open();
		dialog.getShell().addDisposeListener(e -> shell.dispose());
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void dispose() {
	}
}
