package com.pelviza.lxnetes.doc.cheatsheets;

/**
 * This class represents the action to open the cheatsheet for debugging a Digi EL app.
 */

public class OpenDebugAppAction extends OpenCheatSheetFromIntroAction {

	public OpenDebugAppAction() {
		// Opens the cheat sheet registered under DEBUGGING_LX_APP_ID.
		super(LxNETESCheatSheetConstants.DEBUGGING_LX_APP_ID);
	}
}
