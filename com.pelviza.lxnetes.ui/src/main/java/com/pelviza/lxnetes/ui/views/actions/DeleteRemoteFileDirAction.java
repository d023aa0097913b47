package com.pelviza.lxnetes.ui.views.actions;

import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.lxnetes.ui.views.RemoteExplorer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * <p> This action deletes the remote files and directories selected in the
 * tree of the remote explorer view. </p>
 * 
 */
public class DeleteRemoteFileDirAction extends TransferAction{

	/**
	 * Selection in the tree
	 */
	private ISelection selection;
	
	/**
	 * The files to delete.
	 */
	private RemoteFile[] remoteFiles;
	
	/**
	 * <p> This method intializes the action with the remote explorers view 
	 * of the plug-in. </p>
	 * 
	 * 
	 * @param view the remote explorers view of the plug-in
	 */
	public void init(IViewPart view) {
		targetPart = view;
	}

	public void run(IAction action) {
		// The cast requires targetPart to be a RemoteExplorer, set by init or setActivePart.
		selection = ((RemoteExplorer)targetPart).getTree().getSelection();
		Object[] selectionList = ((IStructuredSelection) selection).toArray();
		
		deleteObjects(selectionList);
	}

	/**
	 * <p> This method deletes all the remote objects in the tree selected. </p>
	 * 
	 * @param objs the objects to delete
	 */
	private void deleteObjects(Object[] objs) {
		final StringBuffer remotePaths = new StringBuffer();

		final RemoteFile[] remoteFiles = new RemoteFile[objs.length];
		this.remoteFiles = remoteFiles;

		for (int i = 0; i < objs.length; i++) {
			// Every selected element must be a RemoteFile, or the cast fails.
			remoteFiles[i] = (RemoteFile) objs[i];

			String pathToDelete = remoteFiles[i].getPath();
			// Each entry is the path followed by one space. For example, "/a" and "/bb" give "/a
			// /bb ".
			remotePaths.append(pathToDelete +" ");
		}
		final boolean doIt = MessageDialog.openQuestion(targetPart.getSite().getShell(),
													"Remote Explorer","Do you really want to remove remote resources: "+remotePaths.toString()+"?");
		
		if(doIt){	
		
			Job deleteJob = new Job("Delete remote resource"){

				protected IStatus run(IProgressMonitor monitor) {

					// There are two work units per file, one before and one after its deletion,
					// plus one. Three files give 7.
					monitor.beginTask("Deleting remote file ...", 2*remoteFiles.length+1);
					
					for(int i=0; i<remoteFiles.length;i++){
						monitor.worked(1);
						boolean delete = deleteRemoteFileDir(remoteFiles[i]);						
					
						//Update the list of elements
						if(delete){  //delete from remotePaths
							// Removing length+1 characters from the front drops one entry and its
							// space. For example, "/a /bb " becomes "/bb ".
							remotePaths.delete(0, remoteFiles[i].getPath().length()+1);
						}	
						
						monitor.worked(1);
						
					}
					
					// The connection is closed once, after all files have been processed.
					disconnect();					
					
					// Invoke a sync exec since this thread is not the UI
					// thread
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							((RemoteExplorer)targetPart).getTree().setInput(((RemoteExplorer)targetPart).getInitialInput());
							((RemoteExplorer)targetPart).getTree().refresh();							
							((RemoteExplorer)targetPart).getTree().expandToLevel(2);
						}					
					});
					
					monitor.done();
					return Status.OK_STATUS;
				}
			};

			// The job is attached to the progress dialog before it is scheduled, so the dialog
			// follows it from the start.
			PlatformUI.getWorkbench().getProgressService().showInDialog(
					LxUiPlugin.getStandardDisplay().getActiveShell(), deleteJob);
			deleteJob.schedule();
		}
		
	}

	public void selectionChanged(IAction action, ISelection selection) {	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
}
