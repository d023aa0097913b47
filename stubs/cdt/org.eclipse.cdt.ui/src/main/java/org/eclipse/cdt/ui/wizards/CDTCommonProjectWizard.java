/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/** The common C/C++ project wizard; its first page is a {@link CDTMainWizardPage}. */
public abstract class CDTCommonProjectWizard extends BasicNewResourceWizard {

	protected IProject lastProject;

	/** The project the wizard created last. */
	public IProject getLastProject() {
		return lastProject;
	}
}
