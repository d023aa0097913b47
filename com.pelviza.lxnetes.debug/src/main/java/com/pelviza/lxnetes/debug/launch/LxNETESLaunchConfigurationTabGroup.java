package com.pelviza.lxnetes.debug.launch;

import org.eclipse.cdt.launch.ui.CArgumentsTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class LxNETESLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// Tab order: main, the program's arguments, the environment the program gets on the target,
		// then common.
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {
				new LxMainTab(true), new CArgumentsTab(), new EnvironmentTab(), new CommonTab() };
		setTabs(tabs);
	}
}
