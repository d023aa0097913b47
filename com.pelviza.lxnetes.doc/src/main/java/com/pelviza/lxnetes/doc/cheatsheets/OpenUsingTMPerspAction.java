package com.pelviza.lxnetes.doc.cheatsheets;

/**
 * This class represents the Action to open the cheat sheet for using the Target Manager perspective.
 */

public class OpenUsingTMPerspAction extends OpenCheatSheetFromIntroAction {

	public OpenUsingTMPerspAction() {
		// Opens the cheat sheet registered under USING_TM_PERSP_ID.
		super(LxNETESCheatSheetConstants.USING_TM_PERSP_ID);
	}
}
