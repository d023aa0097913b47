package com.pelviza.lxnetes.doc.cheatsheets;

/**
 *  This class represents an action to open the cheat sheet for creating a Digi EL project.
 * 
 */

public class OpenCreatingLxPrjAction extends OpenCheatSheetFromIntroAction {

	public OpenCreatingLxPrjAction() {
		// Opens the cheat sheet registered under CREATING_LX_PROJECT_ID.
		super(LxNETESCheatSheetConstants.CREATING_LX_PROJECT_ID);
	}
}
