package com.pelviza.lxnetes.doc.cheatsheets;

/**
 *  This class represents an action to open the getting started cheat sheet.
 * 
 */

public class OpenGettingStartedAction extends OpenCheatSheetFromIntroAction {

	public OpenGettingStartedAction() {
		// Opens the cheat sheet registered under GETTING_STARTED_ID.
		super(LxNETESCheatSheetConstants.GETTING_STARTED_ID);
	}
}
