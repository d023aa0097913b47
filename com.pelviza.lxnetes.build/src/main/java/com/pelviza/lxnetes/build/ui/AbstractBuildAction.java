package com.pelviza.lxnetes.build.ui;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.ui.ILxDirTargetNames;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

/**
 * Common base class for LxNETES build actions.
 */
public abstract class AbstractBuildAction implements ILxDirTargetNames, IWorkbenchWindowActionDelegate, IViewActionDelegate {
	protected static final String CVIEW_ID = "org.eclipse.cdt.ui.CView";
	protected static final String LXVIEW_ID = "com.pelviza.lxnetes.views.projectExplorer";
	protected static final String LX_MNG_PRJ_NATURE = "com.pelviza.lxnetes.managedbuild.LxNETESManagedPrjNature";
	
	protected IWorkbenchWindow window;
	protected IViewPart viewPart; // could be LXVIEW_ID or CVIEW_ID

	public void init(IWorkbenchWindow window) {
		this.window = window;
		// The view part is only taken when the active part is a view.
		if (window.getActivePage().getActivePart() instanceof IViewPart)
			viewPart = (IViewPart) window.getActivePage().getActivePart();
	}

	public void init(IViewPart view) {
		this.viewPart = view;
		this.window = view.getViewSite().getWorkbenchWindow();
	}

	protected abstract void updateActionState(IAction action);

	/**
	 * Returns the currently selected resource in the active view.
	 * 
	 * @return IResource
	 */
	protected abstract IResource getSelectedResource();

	/**
	 * Returns the select ICProject in the active view.
	 * 
	 * @return ICProject
	 */
	protected ICProject getSelectedCProject() {
		IResource r = getSelectedResource();
		if (r != null)
			return CoreModel.getDefault().create(r.getProject());
		return null;
	}

	/**
	 * Returns the selected project in the active view or null.
	 * 
	 * @return IProject or null if the active worker is not a LxNETES project
	 * @throws CoreException
	 */
	protected IProject getLxNETESProject() throws CoreException {
		ICProject cprj = getSelectedCProject();
		if (cprj != null) {
			IProject project = cprj.getProject();
			// A failing nature lookup propagates to the caller as a CoreException.
			if (project != null && project.hasNature("com.pelviza.lxnetes.build.LxNETESPrjNature"))
				return project;
		}
		return null;
	}

	protected boolean isLxNETESMngProject() throws CoreException {
		ICProject cprj = getSelectedCProject();
		if (cprj != null) {
			IProject project = cprj.getProject();
			if (project != null && project.hasNature(LX_MNG_PRJ_NATURE))
				return true;
			return false;
		}
		return false;
	}

	protected abstract String getTarget();

	public void dispose() {
		// nothing needs disposing
	}

	protected void showBuildConsole() {
		showView("org.eclipse.ui.console.ConsoleView", "Console View #"); //$NON-NLS-1$
	}

	protected void showProblemsView() {
		showView("org.eclipse.ui.views.ProblemView", null); //$NON-NLS-1$
	}

	private void showView(String id, String secondaryId) {
		IWorkbenchPage page = window.getActivePage();
		// An open view is brought to the top and restored instead of being opened a second time.
		IViewReference viewRef = page.findViewReference(id);
		if (viewRef == null) {
			try {
				page.showView(id);
			}
			catch (PartInitException e) {
				// A view that fails to open is only logged, and the action carries on.
				LxnetesBuildPlugin.logError(null, e);
			}
		}
		else {
			IViewPart view = viewRef.getView(true);
			page.bringToTop(view);
		}
	}

	public void run(IAction action) {
		ICProject cprj = getSelectedCProject();
		if (cprj != null) {
			// The console is shown before the subclass build starts.
			showBuildConsole();
			runBuildAction(cprj.getProject());
		}
		else {
			// Relies on window being set by one of the init methods.
			MessageDialog.openError(window.getShell(), "Message", "A project must be selected");
		}
	}

	protected abstract void runBuildAction(IProject project);

}
