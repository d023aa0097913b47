/*
 * Drives an Eclipse new-project wizard through three pages in order: choosing samples, environment
 * configuration and review. On finish, the sample page creates the projects using the Qt version
 * chosen on the environment page. The perspective is then updated from the stored extension
 * element, and the first created project is selected in the open workbench parts. The static
 * setSelectedProject resolves a project name through the CDT model and calls selectAndReveal,
 * which queues a selection for every open view or editor that accepts one. It then optionally
 * expands the project one level in up to four known explorer views.
 */
package com.pelviza.lxnetes.qt.ui.wizards.sample;

import com.pelviza.lxnetes.qt.LxQtPlugin;
import com.pelviza.lxnetes.qt.ui.wizards.EnvConfigPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.ui.cview.CView;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Wizard to create Digi Embedded Linux Qt project samples.
 */
public class DELQtSamplesWizard extends Wizard implements INewWizard, IExecutableExtension {

	// Constants.
	public static final String C_VIEW_ID 				= "org.eclipse.cdt.ui.CView";
	public static final String NAVIGATIOR_VIEW_ID 		= "org.eclipse.ui.views.ResourceNavigator";
	public static final String PROJECT_EXPLORER_VIEW_ID = "org.eclipse.ui.navigator.ProjectExplorer";
	/**
	 * setSelectedProject casts the view found under this id to CView, so whatever view is
	 * registered with it must be a CView.
	 */
	public static final String PROJECT_DEL_EXPLORER_VIEW_ID = "com.pelviza.lxnetes.views.projectExplorer";
	
	// Variables.
	protected IConfigurationElement fConfigElement;
	/**
	 * The page fields are created once in the constructor, and addPages registers these same
	 * instances.
	 */
	private DELQtSamplesPage samplePage;
	private DELQtReviewPage reviewPage;
	private EnvConfigPage envConfigPage;

	/**
	 * Constructor for the class.
	 */
	public DELQtSamplesWizard() {
		super();
		setDefaultPageImageDescriptor(LxQtPlugin.getImageDescriptor("icons/full/wizban/qt_app_prj_wiz.gif"));
		samplePage = new DELQtSamplesPage(true);
		envConfigPage = new EnvConfigPage();
		reviewPage = new DELQtReviewPage(this);
		// Makes the wizard dialog reserve a progress monitor area for work done during finish.
		setNeedsProgressMonitor(true);
		setWindowTitle("Digi EL QT Project Sample Wizard");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		// The order of these calls is the order in which the pages are shown.
		addPage(samplePage);
		addPage(envConfigPage);
		addPage(reviewPage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// This result is returned at the end, so a false result keeps the wizard open, although
		// selecting the projects below is still attempted.
		boolean created = samplePage.createProjects(envConfigPage.getQtVersion());
		BasicNewProjectResourceWizard.updatePerspective(fConfigElement);
		IProject[] projects = samplePage.getCreatedProjects();
		int numProjects = samplePage.getNumberOfCreatedProjects();
		if (projects != null && numProjects > 0) {
			IProject firstProject = null;
			// The loop body is empty and the update assigns before incrementing, so the loop stops
			// on the first non-null entry: for {null, p1, p2}, the steps give null, then p1, and
			// it exits with firstProject = p1, or with null if every entry is null.
			for (int i = 0; i < projects.length && firstProject == null; firstProject = projects[i], i++);
			// The project is expanded only when the page reports exactly one created project; with
			// several, it is only selected.
			if (firstProject != null)
				setSelectedProject(firstProject.getName(), numProjects == 1);
		}
		return created;
	}
	
	/**
	 * Selects the project given in the package explorer.
	 * 
	 * @param projName Project name to select.
	 * @param expandProject {@code true} to expand the given project visually in the package explorer, {@code false} otherwise.
	 */
	public static void setSelectedProject(String projName, boolean expandProject) {
		if (projName == null)
			return;

		CoreModel coreModel = CoreModel.getDefault();

		ICModel cmodel = coreModel.getCModel();
		ICProject cProject = cmodel.getCProject(projName);
		// A name the CDT model does not resolve ends the method with nothing selected or expanded.
		if(cProject == null) return;

		IProject project = cProject.getProject();

		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		// The selection is queued to run later on the UI thread, while the expansion below happens
		// right away.
		selectAndReveal(project, workbenchWindow);

		if (expandProject) {
			IWorkbenchPage page = workbenchWindow.getActivePage();

			//Expand DEL project view.
			IViewPart view = page.findView(PROJECT_DEL_EXPLORER_VIEW_ID);
			if (view != null) {
				TreeViewer treeView = ((CView) view).getViewer();
				// Level 1 shows only the project's direct children.
				treeView.expandToLevel(cProject, 1); // Expand visual structure one level.
			}

			//Expand project view
			view = page.findView(PROJECT_EXPLORER_VIEW_ID);
			if (view != null) {
				TreeViewer treeView = ((CommonNavigator) view).getCommonViewer();
				treeView.expandToLevel(cProject, 1); // Expand visual structure one level.
			}

			//Expand C view
			view = page.findView(C_VIEW_ID);
			if (view != null) {
				TreeViewer treeView = ((CView) view).getViewer();
				treeView.expandToLevel(cProject, 1); // Expand visual structure one level.
			}

			//Expand resource navigator.
			view = page.findView(NAVIGATIOR_VIEW_ID);
			if (view != null) {
				TreeViewer treeView = ((IResourceNavigator) view).getViewer();
				// This tree holds workspace resources, so the IProject is expanded here instead of
				// the ICProject used for the other views.
				treeView.expandToLevel(project, 1); // Expand visual structure one level.
			}
		}
	}
	
	/**
	 * Selects and reveals and resource on the workbench viewers.
	 * 
	 * @param resource Resource to select and reveal.
	 * @param workbenchWindow Workbench window.
	 */
	public static void selectAndReveal(final IResource resource, IWorkbenchWindow workbenchWindow) {

		if (workbenchWindow == null || resource == null){
			return;
		}
		
		IWorkbenchPage page = workbenchWindow.getActivePage();

		if (page == null) {
			return;
		}
		
		List<IWorkbenchPart> parts =  new ArrayList<IWorkbenchPart>();

		IViewReference[] viewReferences = page.getViewReferences();
		for (int i=0; i < viewReferences.length; i++) {
			// Passing false returns only parts that already exist, so views that were never opened
			// are not created just to receive the selection.
			IWorkbenchPart part = ((IWorkbenchPartReference) viewReferences[i]).getPart(false);

			if (part != null)
				parts.add(part);
		}

		IEditorReference[] editorReferences = page.getEditorReferences();
		for (int i=0; i < editorReferences.length; i++) {
			// Editors are collected with the same rule as views, keeping only those already
			// created.
			if (((IWorkbenchPartReference) editorReferences[i]).getPart(false) != null) {
				parts.add(((IWorkbenchPartReference) editorReferences[i]).getPart(false));
			}
		}

		// One selection instance is shared by every target runnable.
		final ISelection selection = new StructuredSelection(resource);
		Iterator<IWorkbenchPart> itr = parts.iterator();
		while (itr.hasNext()) {
			IWorkbenchPart part = itr.next();
			ISetSelectionTarget target = null;
			if (part instanceof ISetSelectionTarget) {
				target = (ISetSelectionTarget) part;
			} else {
				// A part that does not implement the interface may still supply it through its
				// adapter.
				target = part.getAdapter(ISetSelectionTarget.class);
			}

			// A final copy lets the anonymous Runnable capture the target.
			final ISetSelectionTarget finalTarget = target;
			if (target != null) {
				// Each target gets its own runnable, and these run later on the display thread in
				// the order they are queued.
				workbenchWindow.getShell().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						// View parts get focus before the reveal, so the last queued view ends up
						// with focus.
						if (finalTarget instanceof IViewPart){
							((IViewPart)finalTarget).setFocus();
						}
						finalTarget.selectReveal(selection);
					}
				});
			}
		}
	}
	
	/**
	 * Returns the list of the selected samples from the sample page wizard.
	 * 
	 * @return List of selected samples.
	 */
	public List<DELQtSample> getSelectedSamples() {
		// Delegates straight to the sample page, so the result reflects that page's current state.
		return samplePage.getSelectedSamples();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) { }

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	@Override
	public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data) throws CoreException {
		// This element is kept for the call to updatePerspective in performFinish.
		fConfigElement = cfig;
	}
}
