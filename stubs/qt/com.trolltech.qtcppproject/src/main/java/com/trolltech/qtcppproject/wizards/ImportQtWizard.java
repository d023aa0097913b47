/*
 * Stand-in for the Qt integration (com.trolltech.qtcppproject), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppproject.wizards;

import com.trolltech.qtcppproject.QtProjectCreator;
import com.trolltech.qtcppproject.wizards.pages.ImportQtWizardPage;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/** Imports a qmake project: its page "Import Qt Project" names the .pro file and the project. */
public class ImportQtWizard extends Wizard implements IImportWizard {

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Import Qt Project");
	}

	public void addPages() {
		addPage(new ImportQtWizardPage());
	}

	public boolean performFinish() {
		ImportQtWizardPage page = (ImportQtWizardPage) getPage("Import Qt Project"); //$NON-NLS-1$
		new QtProjectCreator(ResourcesPlugin.getWorkspace().getRoot().getProject(page.getProjectName()),
				page.getProFileLocation()).create(getContainer());
		return true;
	}
}
