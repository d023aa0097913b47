/*
 * Builds and saves a remote configuration of the LxNETES type in the steps the configuration
 * dialog takes, so that its attributes match what a user would save. Work on the tabs runs through
 * UI.run, because the tabs build SWT controls on a hidden shell. The tabs write their defaults
 * first, then the caller's Consumer sets the values it chooses. Each tab then reads the values
 * back and applies them, so any value a tab rewrites when applying wins over the caller's.
 */
package com.pelviza.tests.lxnetes;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.ui.lxnetesConfiguration.LxNETESGeneralTab;
import com.pelviza.lxnetes.internal.ui.lxnetesConfiguration.LxNETESHardwareTab;
import com.pelviza.lxnetes.internal.ui.lxnetesConfiguration.LxNETESTransferTab;
import com.pelviza.tests.UI;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;
import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationsManager;
import com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab;

import java.util.function.Consumer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;

/**
 * Makes LxNETES target configurations the way the Device Manager saves them: the tabs' defaults,
 * the given values, then each tab initialized from them and applied.
 */
class TargetConfigurations {

	/**
	 * The tests set attributes by this prefix plus the attribute name.
	 */
	static final String PREFIX = "com.pelviza.workbench.remoteConfiguration.LxNETES."; //$NON-NLS-1$

	static IRemoteConfiguration create(String name, Consumer<IRemoteConfigurationWorkingCopy> values) throws CoreException {
		RemoteConfigurationsManager manager = RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager();
		IRemoteConfigurationWorkingCopy copy = manager.newRemoteConfiguration(
				LxnetesPlugin.getDefault().getDELRemoteConfigType(), manager.generateUniqueName(name));
		UI.run(() -> {
			Shell shell = new Shell();
			AbstractRemoteConfigurationTab[] tabs = { new LxNETESGeneralTab(), new LxNETESHardwareTab(), new LxNETESTransferTab() };
			for (AbstractRemoteConfigurationTab tab : tabs) {
				// createControl comes before setDefaults and initializeFrom, so each tab has its
				// widgets before those calls run.
				tab.createControl(shell);
				tab.setDefaults(copy);
			}
			values.accept(copy);
			boolean valid = true;
			for (AbstractRemoteConfigurationTab tab : tabs) {
				tab.initializeFrom(copy);
				tab.performApply(copy, true);
				// The configuration counts as valid only if every tab accepts it; a single false
				// turns the &= result false.
				valid &= tab.isValid(copy);
			}
			copy.setAttribute(IRemoteConfiguration.ATTR_VALID_REMOTE_CONFIGURATION, valid);
			// The hidden shell and the tabs' controls go before saving; only the working copy is
			// kept.
			shell.dispose();
		});
		return copy.doSave();
	}
}
