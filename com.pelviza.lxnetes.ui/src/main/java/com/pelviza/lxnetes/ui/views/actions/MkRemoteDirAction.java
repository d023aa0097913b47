/*
 * Creates a directory on the remote target under the folder implied by the Remote Explorer tree
 * selection. run derives the parent path and asks for a name through an InputDialog whose
 * validator checks the remote side as the user types. It then runs the creation in a background
 * job using the inherited createRemoteDir and disconnect. After a successful creation the tree is
 * reset on the UI thread, and selectionChanged enables the action only for zero or one selected
 * item.
 */
package com.pelviza.lxnetes.ui.views.actions;

import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.lxnetes.ui.views.RemoteExplorer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Creates a new directory on Remote File System
 * 
 */
public class MkRemoteDirAction extends TransferAction {

	private ISelection selection;
	private RemoteFile remoteFile;
	/**
	 * The parent path is shared by the dialog prompt, its validator and the job.
	 */
	private String initialPath;

	public void init(IViewPart view) {
		targetPart = view;
	}

	public void run(IAction action) {

		selection = ((RemoteExplorer) targetPart).getTree().getSelection();
		// always 1 item
		Object selected_file = ((IStructuredSelection) selection)
				.getFirstElement();

		if (selected_file != null) {
			remoteFile = (RemoteFile) selected_file;
			// A selected directory is itself the parent, a selected file uses its containing
			// directory, and with nothing selected the root "/" is used.
			if (remoteFile.isDirectory())
				initialPath = remoteFile.getPath();
			else
				initialPath = remoteFile.getParent().getPath();
		} else
			initialPath = "/";

		InputDialog dialog = new InputDialog(targetPart.getSite().getShell(),
				"Remote Explorer", "Enter the new directory name: " + "\n"
						+ initialPath, "", new RemoteFileInputValidator(
						initialPath));
		// Cancelling the dialog returns without any remote call.
		if (dialog.open() == Dialog.OK) {
			final String remoteDir = dialog.getValue();
			Job mkDirJob = new Job("Create new directory") {
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Creating New Directory ...", 2);
					monitor.worked(1);
					// createRemoteDir connects, checks for the directory again and reports its own
					// errors; the connection is closed right after, whatever the result.
					boolean created = createRemoteDir(initialPath, remoteDir);
					disconnect();
					monitor.worked(1);
					if (created) {
						// Tree changes must happen on the UI thread, so the job uses syncExec; the
						// tree is rebuilt from its initial input and expanded two levels.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								((RemoteExplorer) targetPart).getTree().setInput(((RemoteExplorer) targetPart).getInitialInput());
								((RemoteExplorer) targetPart).getTree().refresh();
								((RemoteExplorer) targetPart).getTree().expandToLevel(2);
							}
						});
					}
					monitor.done();
					return Status.OK_STATUS;
				}
			};
			PlatformUI.getWorkbench().getProgressService().showInDialog(
					LxUiPlugin.getStandardDisplay().getActiveShell(), mkDirJob);
			mkDirJob.schedule();
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction,
	 *      ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (targetPart != null) {
			this.selection = ((RemoteExplorer) targetPart).getTree()
					.getSelection();
			// Uses the selection passed in, so a selection of several items disables the action.
			action
					.setEnabled(((IStructuredSelection) selection).size() <= 1);
		}
	}

	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction,
	 *      IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	/**
	 * Input dialog validator
	 */
	protected class RemoteFileInputValidator implements IInputValidator {
		/**
		 * Despite its name, this holds the parent path given to remoteDirExists; the no-argument
		 * constructor leaves it null.
		 */
		private String dirName;

		public RemoteFileInputValidator() {
		}

		public RemoteFileInputValidator(String dirName) {
			this.dirName = dirName;
		}

		/**
		 * Returning null accepts the text, while any returned string is shown as the error and
		 * disables OK. Blank or whitespace-only names are rejected before the remote check, which
		 * opens and closes a connection each time it runs.
		 */
		public String isValid(String newText) {
			if (newText.trim().length() == 0)
				return "Directory name must be specified";
			if (remoteDirExists(dirName, newText))
				return "The directory already exists";
			return null;
		}
	};

}
