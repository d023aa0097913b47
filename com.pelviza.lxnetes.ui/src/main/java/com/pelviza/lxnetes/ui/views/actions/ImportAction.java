/*
 * Copies one remote file chosen in the Remote Explorer tree into a local directory picked by the
 * user. run reads the tree selection through targetPart, which init or setActivePart must set
 * first. It asks for the destination on the UI thread, then hands the copy to a background job
 * that calls the inherited copyFromRemoteToLocal. selectionChanged keeps the action enabled
 * whenever a part is known.
 */
package com.pelviza.lxnetes.ui.views.actions;

import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.lxnetes.ui.views.RemoteExplorer;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * ImportAction. Transfers from remote host to Host file system
 * 
 */
public class ImportAction extends TransferAction {
	
	private ISelection selection;
	/**
	 * Kept in a field so the anonymous job below can still read it after run returns.
	 */
	private RemoteFile remoteFile;

	public void init(IViewPart view) {
		targetPart = view;
	}

	public void run(IAction action) {
		
		// The selection is read from the tree itself, not from selectionChanged, so the cast
		// requires this action to belong to a RemoteExplorer view.
		selection = ((RemoteExplorer)targetPart).getTree().getSelection();
		// only the first selected item is transferred
		Object selected_file = ((IStructuredSelection) selection).getFirstElement(); 

		if (selected_file!=null) {		
			
			remoteFile = (RemoteFile)selected_file;
			final DirectoryDialog dialog = new DirectoryDialog(((IViewPart)targetPart).getSite().getShell(), SWT.OPEN);
			dialog.setText("Transfer to Host");
			// A null path means the dialog was cancelled; the job is still scheduled, but its path
			// check then skips the copy.
			final String path = dialog.open();
			Job transferJob = new Job("Transferring to host") { 
				protected IStatus run(IProgressMonitor monitor) { 
					monitor.beginTask("Transferring to host ...", 100); 
					if (path!=null && path.length()> 0) {
						File file = new File(path);
						// getSize must hold a decimal number for parseLong; for example 2500000
						// gives a timeout of 250, which is passed on to the transfer.
						long size = Long.parseLong(remoteFile.getSize());
						int timeout = (int)(size/10000);
						// The copy gets 95 of the job's 100 ticks, and done() completes the rest.
						copyFromRemoteToLocal(remoteFile.getParent().getPath(), file.getAbsolutePath(),remoteFile.getName(), timeout, new SubProgressMonitor(monitor,95));
					}	
					monitor.done(); 
				  	return Status.OK_STATUS; 
			} }; 
			// The job is registered for a progress dialog on the active shell, and schedule then
			// starts it.
			PlatformUI.getWorkbench().getProgressService().showInDialog(LxUiPlugin.getStandardDisplay().getActiveShell(), transferJob); 
			transferJob.schedule();
		}
		else {        
			MessageDialog.openInformation(targetPart.getSite().getShell(), "Remote Explorer", "Select a file/directory to transfer from the Remote Explorer view");
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (targetPart!=null) {
			this.selection = ((RemoteExplorer)targetPart).getTree().getSelection();
			action.setEnabled(true);
		}
	}

	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
}
