package com.pelviza.lxnetes.doc.cheatsheets;

import com.pelviza.lxnetes.managedbuild.ui.InstallAction;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;

/**
 *  This is an action class that will be called by cheat sheets when installing a project.
 *
 */

public class LxNETESInstallProjectAction extends Action implements ICheatSheetAction {
		
	/**
	 * @see org.eclipse.ui.cheatsheets.ICheatSheetAction#run(java.lang.String[], org.eclipse.ui.cheatsheets.ICheatSheetManager)
	 */
	public void run(String[] params, ICheatSheetManager manager) {
		
		// The params array is not read.
		InstallAction delegate = new InstallAction();

		// Bound to the active window before running.
		delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		delegate.run(this);
		// Removes the build listener that init added.
		delegate.dispose();

		// The step is always reported as complete.
		super.notifyResult(true);
	}	
	
		
}
