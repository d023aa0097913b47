/*
 * Presents a single import page in a workbench import wizard. On Finish it lets that page create
 * the projects, and the page's result decides whether the wizard closes.
 */
package com.pelviza.lxnetes.build.ui.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportDELProjectWizard extends Wizard implements IImportWizard {
	private ImportDELWizardPage mainPage;

	/**
	 * Constructs a new Digi EL Projects import wizard
	 */
	public ImportDELProjectWizard() {
		super();
		// Reserves a progress monitor area in the wizard dialog for long-running work.
		setNeedsProgressMonitor(true);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Digi EL Kernel/Rootfs/U-Boot Import Wizard");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		super.addPages();
		this.mainPage = new ImportDELWizardPage("Import Digi EL Kernel/Rootfs/U-Boot Project");
		addPage(mainPage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// The wizard closes only if createProjects returns true; a false result keeps it open.
		return this.mainPage.createProjects();
	}
}
