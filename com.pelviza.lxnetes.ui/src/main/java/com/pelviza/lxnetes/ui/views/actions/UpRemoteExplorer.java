/*
 * Moves the Remote Explorer table up to the parent of the directory it currently shows, and
 * updates the path text and tree to match. targetPart comes from setActivePart or init and must be
 * a RemoteExplorer. selectionChanged does nothing, so enablement never depends on the selection.
 */
package com.pelviza.lxnetes.ui.views.actions;

import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.ui.views.RemoteExplorer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Go UP one level action for Remote Explorer
 * 
 */
public class UpRemoteExplorer implements IObjectActionDelegate, IViewActionDelegate {

	private IWorkbenchPart targetPart;


	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction,
	 *      IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// With a null display, BusyIndicator uses the current thread's display for the busy cursor
		// while the work runs.
		BusyIndicator.showWhile(null, new Runnable() {
		     public void run() {
		    	 RemoteFile remoteFile = (RemoteFile)((RemoteExplorer) targetPart).getTable().getInput();
		    	 // At the root the parent is null, so nothing changes.
		    	 if (remoteFile != null && remoteFile.getParent() != null) {
		    		 ((RemoteExplorer) targetPart).getTable().setInput(remoteFile.getParent());
		    		 ((RemoteExplorer) targetPart).getTable().refresh(true);
		    		 ((RemoteExplorer) targetPart).setText(remoteFile.getParent().getPath());
		    		 ((RemoteExplorer) targetPart).getTree().reveal(remoteFile.getParent());
		    	 }
		     }
		 });	    
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
	
	public void init(IViewPart view) {
		targetPart = view;
	}
	
}
