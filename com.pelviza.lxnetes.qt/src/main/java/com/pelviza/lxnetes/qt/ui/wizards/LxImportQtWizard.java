package com.pelviza.lxnetes.qt.ui.wizards;

import com.pelviza.lxnetes.qt.LxQtPlugin;
import com.pelviza.lxnetes.qt.nature.LxnetesQtProjectNature;
import com.trolltech.qtcppproject.QtProjectCreator;
import com.trolltech.qtcppproject.wizards.ImportQtWizard;
import com.trolltech.qtcppproject.wizards.pages.ImportQtWizardPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * The wizard to import an existing Qt project.
 *  
 */
@SuppressWarnings("restriction")
public class LxImportQtWizard extends ImportQtWizard {

	/**
	 * Assigned only in setInitializationData and stays null otherwise. It is passed to
	 * updatePerspective on finish.
	 */
	private IConfigurationElement configuration = null;
	/**
	 * The workbench.
	 * 
	 */
	private IWorkbench workbench;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		// Kept for selectAndReveal in performFinish.
		this.workbench = workbench;
		setWindowTitle("Qt Import Wizard");
	}

	@Override
	public boolean performFinish() {
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root= workspace.getRoot();
		// Get a valid page instance
		IWizardPage page = getPage("Import Qt Project");
		// If the page looked up by that name is not an ImportQtWizardPage, no project is created
		// and finish returns false.
		if(page instanceof ImportQtWizardPage) {
			// Get the main wizard page
			ImportQtWizardPage mainPage = (ImportQtWizardPage)page;
			String projectName = mainPage.getProjectName();
			IProject project = root.getProject(projectName);
			IPath projectPath = mainPage.getProFileLocation();
			// Create a new project creator
			QtProjectCreator proCreator = new QtProjectCreator(project, projectPath);
			// Create the project
			proCreator.create(getContainer());
			// Configure the project
			configureProject(project);			
			// Update the perspective
			BasicNewProjectResourceWizard.updatePerspective(configuration);
			// Select and reveal the project
			BasicNewResourceWizard.selectAndReveal(project, workbench.getActiveWorkbenchWindow());
			return true;
		}
		return false;
	}
	
	/**
	 * This method is called to configure the specified project.
	 * 
	 * @param project
	 */
	private void configureProject(IProject project) {
		try {
			// Failure is only logged. Finish still succeeds and the created project remains.
			LxnetesQtProjectNature.addNature(project, null);
		} catch (CoreException e) {
			LxQtPlugin.logError("Error while adding Digi EL Qt nature.", e);
		}
	}
	
	/**
	 * This method is a hook that can be used by implementers
	 * of <code>IExecutableExtension</code> to receive
	 * configuration information from their corresponding
	 * configuration elements.
	 * <p>
	 * Note that the name of this class is not always the same
	 * as the name of the class in the configuration element.
	 * This mechanism should not be used to persist instances of
	 * this class without engaging in some additional manipulation
	 * to recover the class that actually implements the
	 * extension.
	 * </p>
	 * 
	 * @param config configurationElement
	 * @param propertyName String
	 * @param data Object
	 */
	public void setInitializationData(
			IConfigurationElement config, 
			String propertyName, 
			Object data) throws CoreException {
		// Only the element is kept; propertyName and data are ignored.
		configuration = config;
	}	
}
