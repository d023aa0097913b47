package com.pelviza.lxnetes.doc.cheatsheets;

import com.pelviza.lxnetes.ui.actions.UpdateFlashAction;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;

/**
 *  This is an action class that will be called by cheat sheets to open the update flash wizard dialog
 *
 */

public class OpenUpdateFlashDialog extends Action implements ICheatSheetAction {
		
	/**
	 * @see org.eclipse.ui.cheatsheets.ICheatSheetAction#run(java.lang.String[], org.eclipse.ui.cheatsheets.ICheatSheetManager)
	 */
	public void run(String[] params, ICheatSheetManager manager) {
		
		// Parameters are ignored.
		UpdateFlashAction delegate = new UpdateFlashAction();
		delegate.run(this);

		// The step is always reported as complete, like the build and install steps.
		super.notifyResult(true);
	}	
	
		
}
