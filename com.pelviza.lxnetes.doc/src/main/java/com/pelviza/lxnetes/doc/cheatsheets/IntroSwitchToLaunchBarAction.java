package com.pelviza.lxnetes.doc.cheatsheets;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.config.IIntroURL;
import org.eclipse.ui.intro.config.IntroURLFactory;

/**
 * This is an action class to switch to the cheatsheet launch bar when opening 
 * cheatsheets from the intro.  It is necessary for the launch bar with the cheetsheets
 * buttons to show when opening a cheatsheet from the intro in the EL perspective.  The
 * switchToLaunchBar intro command is executed by the run() method in this action.
 * 
 */

public class IntroSwitchToLaunchBarAction extends Action {

	@SuppressWarnings("restriction")
	public void run() {
		
		// Create a url that switches to the cheatsheet launch bar
		IIntroURL introLaunchbar = IntroURLFactory
				.createIntroURL("http://org.eclipse.ui.intro/switchToLaunchBar");

		// Now perform the action of switching to the cheatsheet launch bar
		introLaunchbar.execute();
		
		// If the cheatsheet view is open and zoomed, restore it to its normal size.
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		// The intro URL is executed before the active window and page are looked up.
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		// findView returns null when the cheat sheet view is not open in this page, so zoom is
		// only touched for an open view.
		IViewPart itemToClose = page.findView("org.eclipse.ui.cheatsheets.views.CheatSheetView");
		if (itemToClose != null) {
			IWorkbenchPartReference ref = page.getReference(itemToClose);
			// toggleZoom flips the state, so it is only called when the view is the zoomed part;
			// otherwise it would zoom the view.
			if (page.isPageZoomed() && page.getPartState(ref) == IWorkbenchPage.STATE_MAXIMIZED)
				page.toggleZoom(ref);
		}
		
	}
}
