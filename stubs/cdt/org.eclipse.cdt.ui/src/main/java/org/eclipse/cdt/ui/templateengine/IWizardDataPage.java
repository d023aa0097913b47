/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui.templateengine;

import org.eclipse.jface.wizard.IWizardPage;

/** A template wizard page whose next page can be set. */
public interface IWizardDataPage extends IWizardPage {
	void setNextPage(IWizardPage next);
}
