package com.pelviza.lxnetes.managedbuild.internal.ui;

import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;

/**
 * Base of the new C and C++ application/library project wizards: the common C/C++ project wizard
 * (main page fMainPage, then the Install page), whose subclasses add the natures.
 */
public abstract class LxManagedWizard extends CDTCommonProjectWizard {

	public LxManagedWizard(String title, String description) {
		super(title, description);
	}
}
