package com.pelviza.lxnetes.doc.cheatsheets;

import com.pelviza.lxnetes.LxnetesPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;

/**
 * This is the base class for actions that open cheat sheets from the Intro.  The
 * subclasses will pass in the ID corresponding to the cheat sheet.  The run method
 * will open up the perspective Digi EL, open the cheat sheet and then go to the
 * cheatsheet launch bar view in the intro.
 * 
 */

public abstract class OpenCheatSheetFromIntroAction extends Action {

	// The ID of the cheat sheet to open
	protected String cheatsheetID;
	
	/**
	 * Constructor for OpenCheatSheetFromIntroAction.
	 * This sets the cheat sheet id field that represents the ID of the cheat sheet 
	 * to be opened.
	 */
	public OpenCheatSheetFromIntroAction(String cheatSheetID) {
		// Fixed per subclass and passed unchanged to OpenCheatSheetAction in run.
		this.cheatsheetID = cheatSheetID;
	}
	
	/**
	 * @see Action#run()
	 */
	public void run() {
	
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
			
		// First we switch to the Digi EL perspective.	
	
		try {
			IPerspectiveRegistry pReg = workbench.getPerspectiveRegistry();
			IPerspectiveDescriptor perspective = pReg.findPerspectiveWithId(LxNETESCheatSheetConstants.LxNETES_PERSPECTIVE_ID);
			// Switching first makes the cheat sheet view open in the Digi EL perspective. A
			// failure is only logged, so the cheat sheet still opens in the current perspective.
			page.setPerspective(perspective);
		}
		catch( Exception e ) {
			final IStatus status = new Status(IStatus.ERROR, LxNETESCheatSheetConstants.LxNETES_CHEAT_SHEET_PLUGIN_ID, 0, "Failed to open Digi EL perspective", null ); 
			LxnetesPlugin.getDefault().getLog().log( status );
		}
		
		// Open the cheat sheet view and set it to display the cheat sheet with the given ID
		OpenCheatSheetAction csAction = new OpenCheatSheetAction(cheatsheetID);
		csAction.run();

		// We now switch to the cheat sheet launch bar
		IntroSwitchToLaunchBarAction launchBarAction = new IntroSwitchToLaunchBarAction();
		// Runs last so the launch bar shows after the cheat sheet view exists; it also restores
		// that view if zoomed.
		launchBarAction.run();

	}
	
}
