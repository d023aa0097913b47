package com.pelviza.lxnetes.doc.cheatsheets;

import com.pelviza.lxnetes.build.ui.BuildActionDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;

/**
 *  This is an action class that will be called by cheat sheets when building a project.
 *
 */

public class LxNETESBuildProjectAction extends Action implements ICheatSheetAction {
		
	/**
	 * @see org.eclipse.ui.cheatsheets.ICheatSheetAction#run(java.lang.String[], org.eclipse.ui.cheatsheets.ICheatSheetManager)
	 */
	public void run(String[] params, ICheatSheetManager manager) {
		
		// Attempt to call the build action on the given project.
		BuildActionDelegate delegate = new BuildActionDelegate();
		
		// Only a non-empty first parameter is passed as initialization data; otherwise the
		// delegate keeps its defaults.
		if (params != null && params[0] != null && params[0].length() > 0) {
			try {
				delegate.setInitializationData(null, "", params[0]);
			}
			catch (CoreException e) {
				// can't do this
			}
		}  
		
		// The delegate is bound to the active window before it runs.
		delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		delegate.run(this);

		// The cheat sheet step is always reported as complete.
		super.notifyResult(true);
	}	
	
		
}
