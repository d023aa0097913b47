package com.pelviza.lxnetes.debug.launch.kernel;

import com.pelviza.lxnetes.debug.launch.LxMainTab;

/**
 * Main tab of the kernel launch: the application's main tab without the transfer folder, as the
 * kernel is not copied to the target.
 */
public class LxKernelMainTab extends LxMainTab {

	public LxKernelMainTab(boolean terminalOption) {
		super(terminalOption);
		transferOptions = false;
	}
}
