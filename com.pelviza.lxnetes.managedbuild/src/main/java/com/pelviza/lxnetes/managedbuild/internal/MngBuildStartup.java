package com.pelviza.lxnetes.managedbuild.internal;

import com.pelviza.lxnetes.managedbuild.ui.InstallAction;

import org.eclipse.ui.IStartup;

/**
 * Startup class that initializes the install action.
 */
public class MngBuildStartup  implements IStartup {

	public MngBuildStartup() {
		
	}

	/**
	 * Called by the workbench after startup, and only sets up the install action.
	 */
	public void earlyStartup() {
		InstallAction.initStartup();
	}
}
