package com.pelviza.lxnetes.doc.cheatsheets;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.intro.config.IIntroURL;
import org.eclipse.ui.intro.config.IntroURLFactory;

/**
 * This is an action class that will be called by cheat sheets to show a new page in the intro.
 *
 */

public class ShowIntroPageAction extends Action implements ICheatSheetAction {
		
	/**
	 * @see org.eclipse.ui.cheatsheets.ICheatSheetAction#run(java.lang.String[], org.eclipse.ui.cheatsheets.ICheatSheetManager)
	 */
	@SuppressWarnings("restriction")
	public void run(String[] params, ICheatSheetManager manager) {
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		IIntroManager introMgr = workbench.getIntroManager();
		// The intro is shown in full, not standby, mode even when no page parameter is given.
		introMgr.showIntro(null, false);
		
		if (params != null && params[0] != null && params[0].length() > 0) {
			String showPageUrl = "http://org.eclipse.ui.intro/showPage?id=" + params[0];
			IIntroURL introLaunchbar = IntroURLFactory.createIntroURL(showPageUrl);

			// Now show the requested intro page
			introLaunchbar.execute();
		}
			
	}	
	
		
}
