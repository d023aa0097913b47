/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;

/** The project page of a new C project wizard. */
public abstract class NewCProjectWizardPage extends WizardPage {
	protected NewCProjectWizardPage(String pageName) {
		super(pageName);
	}
}
