package com.pelviza.lxnetes.doc.cheatsheets;

/**
 *  This class represents an action to open the cheat sheet for creating a Digi EL application.
 * 
 */

public class OpenCreatingAppsAction extends OpenCheatSheetFromIntroAction {

	public OpenCreatingAppsAction() {
		// Opens the cheat sheet registered under CREATING_LX_APP_ID.
		super(LxNETESCheatSheetConstants.CREATING_LX_APP_ID);
	}
}
