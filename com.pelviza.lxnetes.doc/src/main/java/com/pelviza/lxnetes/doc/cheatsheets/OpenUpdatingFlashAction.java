package com.pelviza.lxnetes.doc.cheatsheets;

/**
 * This class represents an action to open the cheat sheet for updating the flash.
 */
public class OpenUpdatingFlashAction extends OpenCheatSheetFromIntroAction {

	public OpenUpdatingFlashAction() {
		// Opens UPDATING_FLASH_ID, the one ID not under the cheat sheet plugin ID.
		super(LxNETESCheatSheetConstants.UPDATING_FLASH_ID);
	}
}
