/*
 * Extends the Qt GUI project wizard with an EnvConfigPage where the user picks a Qt version. That
 * page is never registered with addPage; getNextPage and getPreviousPage insert it by page name
 * between the main page and the files page. canFinish also requires the page to be complete, and
 * createNewProject writes the chosen Qt version to the new project and adds
 * LxnetesQtProjectNature.
 */
package com.pelviza.lxnetes.qt.ui.wizards;

import com.pelviza.lxnetes.qt.LxQtPlugin;
import com.pelviza.lxnetes.qt.nature.LxnetesQtProjectNature;
import com.trolltech.qtcppproject.QtProject;
import com.trolltech.qtcppproject.wizards.QtGuiProjectWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;

/**
 * This class represents the Qt GUI Project Wizard for Digi EL applications.
 * 
 *
 */@SuppressWarnings("restriction")
 public class LxQtGuiProjectWizard extends QtGuiProjectWizard {

	// VARIABLES

	private EnvConfigPage envConfig;

	// OVERRIDDEN METHODS - Wizard

	@Override
	public void addPages() {
		super.addPages();		
		// envConfig is not in getPages, so it can only be reached through the page-order overrides
		// below.
		envConfig = new EnvConfigPage();
		envConfig.setWizard(this);		
		IWizardPage[] pages = getPages();
		for(int i=0; i < pages.length; i++) {
			System.out.println(pages[i].getClass() + ": " + pages[i].getName());
		}

	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);
		// Pages are matched by getName, and envConfig reports "Qt Version Configuration", so Next
		// goes main page, then envConfig, then the files page.
		if (page.getName().equals("com.trolltech.qtcppproject.MainWizardPage")) {
			return envConfig;
		} 
		else if(page.getName().equals("Qt Version Configuration")) {
			return getPage("com.trolltech.qtcppproject.FilesWizardPage");
		}
		return nextPage;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage previousPage = super.getPreviousPage(page);
		// This mirrors getNextPage, so Back retraces the same order.
		if(page.getName().equals("Qt Version Configuration")) {
			return getPage("com.trolltech.qtcppproject.MainWizardPage");
		}
		else if(page.getName().equals("com.trolltech.qtcppproject.FilesWizardPage")) {
			return envConfig;
		}		
		return previousPage;
	}

	protected void initializeDefaultPageImageDescriptor() {
		setDefaultPageImageDescriptor(LxQtPlugin.getImageDescriptor("icons/full/wizban/qt_app_prj_wiz.gif")); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		setWindowTitle("Digi EL Qt Gui Project Wizard");
	}

	@Override
	public void createNewProject() {
		// Create the new project
		super.createNewProject();
		// Get the created project
		IProject prj = mainPage.getProjectHandle();
		QtProject qtPrj = new QtProject(prj);
		// getQtVersion holds the full preference name that contains the combo text, not the
		// bracket-trimmed label the combo shows.
		qtPrj.setQtVersion(envConfig.getQtVersion());
		// Add the additional Qt nature
		try {
			// A failure here is only logged, and the project that was already created stays.
			LxnetesQtProjectNature.addNature(prj, null);
		} catch (CoreException e) {
			LxQtPlugin.logError("Error while adding Digi EL Qt nature.", e);
		}
	}
	@Override
	public boolean canFinish() {
		boolean canFinish = super.canFinish();
		// envConfig is not in getPages, so its completeness is checked here explicitly.
		if(canFinish && envConfig.isPageComplete()) {
			return true;
		}
		return false;
	}
}
