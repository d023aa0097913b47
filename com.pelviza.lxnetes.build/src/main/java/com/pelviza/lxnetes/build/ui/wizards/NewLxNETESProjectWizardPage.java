package com.pelviza.lxnetes.build.ui.wizards;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.internal.ui.LxPrjConfig;

/**
 * Main page of the kernel/rootfs/U-Boot project wizard: project name, location and platform.
 */
public class NewLxNETESProjectWizardPage extends LxNETESWizardNewProjectCreationPage {

	public NewLxNETESProjectWizardPage(String pageName, LxPrjConfig config) {
		super(pageName, config);
	}

	/**
	 * The names of the platforms of the SDK folder set in the preferences.
	 */
	protected String[] getPlatformList() {
		return LxnetesBuildPlugin.getDefault().getPlatformCompleteNames();
	}
}
