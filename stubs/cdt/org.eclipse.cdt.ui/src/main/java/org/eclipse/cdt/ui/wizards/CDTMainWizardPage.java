/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui.wizards;

import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/** The main page of the common C/C++ project wizard: project name and location. */
public class CDTMainWizardPage extends WizardNewProjectCreationPage {
	public CDTMainWizardPage(String pageName) {
		super(pageName);
	}
}
