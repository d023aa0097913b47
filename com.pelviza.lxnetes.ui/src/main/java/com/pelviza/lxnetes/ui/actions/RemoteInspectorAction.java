package com.pelviza.lxnetes.ui.actions;

import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.lxnetes.ui.dialogs.RemoteInspectorDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Opens the Remote Target Inspector on the current target: its processes, CPU load, interrupts and
 * memory. Nothing opens when the target cannot be reached (the dialog has shown why).
 */
public class RemoteInspectorAction implements IWorkbenchWindowActionDelegate {

	public void init(IWorkbenchWindow window) {
	}

	public void dispose() {
	}

	public void run(IAction action) {
		// The dialog sets its help on the shell it is given, so it gets one of its own over the window.
		Shell shell = new Shell(LxUiPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			RemoteInspectorDialog dialog = new RemoteInspectorDialog(shell,
					"Remote Target Inspector", "Remote Target Inspector", //$NON-NLS-1$ //$NON-NLS-2$
					"Processes, CPU load, interrupts and memory of the current target", IMessageProvider.NONE, null); //$NON-NLS-1$
			if (!dialog.connect())
				return;
			// The process and interrupt tables take their rows when they are made, the CPU load and
			// memory tables are filled once they exist.
			dialog.refreshProcess();
			dialog.refreshInterrupts();
			dialog.setSize(RemoteInspectorDialog.WIDTH, RemoteInspectorDialog.HEIGHT,
					RemoteInspectorDialog.MINIMUM_WIDTH, RemoteInspectorDialog.MINIMUM_HEIGHT);
			dialog.create();
			dialog.setCPULoad();
			dialog.setMemory();
			dialog.open();
		} finally {
			shell.dispose();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
