/*
 * Stand-in for CDT (org.eclipse.cdt.make.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;

/** The make settings page of a new make project wizard. */
public abstract class MakeProjectWizardOptionPage extends WizardPage {

	protected MakeProjectWizardOptionPage(String pageName) {
		super(pageName);
	}

	/** Sets the help context ids of the page's controls; the stand-in's page has none of its own. */
	public void setupHelpContextIds() {
	}
}
