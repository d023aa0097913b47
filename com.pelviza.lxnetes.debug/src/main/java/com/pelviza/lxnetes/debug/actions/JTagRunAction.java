/*
 * Enables a JTAG launch only when the selection's first element is a C project that passes
 * JTagRunProjectTester's check. selectionChanged stores that project and toggles the action, and
 * run checks it again before starting a JTagProjectLauncher on it.
 */
package com.pelviza.lxnetes.debug.actions;

import com.pelviza.lxnetes.build.testers.JTagRunProjectTester;
import com.pelviza.lxnetes.debug.LxnetesDebugPlugin;
import com.pelviza.lxnetes.debug.launch.JTagProjectLauncher;

import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Action that trigger the JTAG debugger connection.
 */
public class JTagRunAction implements IWorkbenchWindowActionDelegate {
	
	/**
	 * Non-null only while the action is enabled, and only selectionChanged assigns it.
	 */
	private IProject project = null;

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		if (project != null) {
			// The check from selectionChanged is repeated so that a project that stops passing it
			// before the click gets an error dialog instead of a launch.
			if (!JTagRunProjectTester.checkCanRunProject(project)) {
				MessageDialog.openError(LxnetesDebugPlugin.getStandardDisplay().getActiveShell(),
						"Project not compatible",
						"Project is not compatible with JTag launch. Check project platform and verify project has been built.");
				return;
			}
			final JTagProjectLauncher launcher = new JTagProjectLauncher(project);
			launcher.start();
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection == false) {
			project = null;
			action.setEnabled(false);
			return;
		}
		final IStructuredSelection sel = (IStructuredSelection)selection;
		// Only the first element of a multi-selection is looked at; the rest are ignored.
		if (sel.getFirstElement() instanceof CProject) {// Only c project can be configured
			final IProject prj = ((CProject)sel.getFirstElement()).getProject();
			if (!JTagRunProjectTester.checkCanRunProject(prj)) {
				project = null;
				action.setEnabled(false);
				return;
			}
			project = prj;
			action.setEnabled(true);
		}
		else {
			// Any other first element, including null for an empty selection, clears the project
			// and disables the action.
			project = null;
			action.setEnabled(false);
		}
	}

	/**
	 * Not used.
	 * 
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/**
	 * Not used.
	 * 
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

}
