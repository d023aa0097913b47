/*
 * Builds the tabs of the kernel launch dialog: a main tab, a debugger tab bound to the kernel GDB
 * debugger id, and the standard source lookup and common tabs. setTabs hands them to the dialog in
 * that order.
 */
package com.pelviza.lxnetes.debug.launch.kernel;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class LxNETESKernelLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new LxKernelMainTab(true), new LxNETESKernelDebuggerTab(false, 
						"com.pelviza.lxnetes.debug.debugger.kernelLxNETESGDB"),   //$NON-NLS-1$
				new SourceLookupTab(),
				new CommonTab() };
		setTabs(tabs);
	}
}
