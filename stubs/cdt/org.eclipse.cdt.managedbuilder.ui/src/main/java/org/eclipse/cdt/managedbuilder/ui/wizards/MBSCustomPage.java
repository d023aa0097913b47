/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A custom page of the new C/C++ project wizards (point <code>newWizardPages</code>), shown after
 * the main page; the wizard's Finish runs the page's operation. It is complete when
 * {@link #isCustomPageComplete()} says so.
 */
public abstract class MBSCustomPage implements IWizardPage {

	/** The page's id: the key of its properties in {@link MBSCustomPageManager}. */
	protected String pageID;

	private IWizard wizard;
	private IWizardPage previousPage;

	protected abstract boolean isCustomPageComplete();

	public boolean isPageComplete() {
		return isCustomPageComplete();
	}

	public boolean canFlipToNextPage() {
		return isPageComplete() && getNextPage() != null;
	}

	public IWizard getWizard() {
		return wizard;
	}

	/** Joins the page to a wizard; the properties it published in an earlier wizard are dropped. */
	public void setWizard(IWizard newWizard) {
		MBSCustomPageManager.removePageProperties(pageID);
		wizard = newWizard;
	}

	public IWizardPage getNextPage() {
		return wizard.getNextPage(this);
	}

	public IWizardPage getPreviousPage() {
		return previousPage != null ? previousPage : wizard.getPreviousPage(this);
	}

	public void setPreviousPage(IWizardPage page) {
		previousPage = page;
	}
}
