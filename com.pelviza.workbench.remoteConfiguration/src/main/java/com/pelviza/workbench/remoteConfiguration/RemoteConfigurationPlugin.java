package com.pelviza.workbench.remoteConfiguration;

import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationsManager;
import com.pelviza.workbench.remoteConfiguration.internal.core.WorkbenchActionsManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the remote target configurations: their manager, kept in the plug-in's state
 * location, and the workbench actions manager.
 */
public class RemoteConfigurationPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.pelviza.workbench.remoteConfiguration"; //$NON-NLS-1$

	private static final String CONFIGURATIONS_FILE = "remoteConfigurations.xml"; //$NON-NLS-1$

	private static RemoteConfigurationPlugin plugin;

	private RemoteConfigurationsManager remoteConfigurationsManager;

	private WorkbenchActionsManager workbenchActionsManager;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static RemoteConfigurationPlugin getDefault() {
		return plugin;
	}

	/** Created on first use, from the file in the plug-in's state location. */
	public synchronized RemoteConfigurationsManager getRemoteConfigurationManager() {
		if (remoteConfigurationsManager == null)
			remoteConfigurationsManager = new RemoteConfigurationsManager(
					getStateLocation().append(CONFIGURATIONS_FILE).toFile());
		return remoteConfigurationsManager;
	}

	public synchronized WorkbenchActionsManager getWorkbenchActionsManager() {
		if (workbenchActionsManager == null)
			workbenchActionsManager = new WorkbenchActionsManager();
		return workbenchActionsManager;
	}

	/** Logs an error; without a message, the exception's own is used. */
	public static void log(String message, Throwable t) {
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message != null ? message : String.valueOf(t.getMessage()), t));
	}
}
