package com.pelviza.workbench.remoteConfiguration.core;

import org.eclipse.core.runtime.CoreException;

/**
 * A named configuration of a remote target, of one configuration type, holding typed attributes.
 * Obtained from the RemoteConfigurationsManager; changed through a working copy.
 */
public interface IRemoteConfiguration {

	/** Attribute the manager keeps true on the current configuration of each type. */
	public static final String ATTR_CURRENT_CONFIGURATION = "com.pelviza.workbench.remoteConfiguration.CURRENT_CONFIGURATION"; //$NON-NLS-1$

	/** Attribute the dialog sets when every tab of the configuration is valid. */
	public static final String ATTR_VALID_REMOTE_CONFIGURATION = "com.pelviza.workbench.remoteConfiguration.VALID_REMOTE_CONFIGURATION"; //$NON-NLS-1$

	public String getName();

	public IRemoteConfigurationType getType() throws CoreException;

	/** Whether the configuration is still stored by the manager. */
	public boolean exists();

	public String getAttribute(String attributeName, String defaultValue) throws CoreException;

	public boolean getAttribute(String attributeName, boolean defaultValue) throws CoreException;

	public int getAttribute(String attributeName, int defaultValue) throws CoreException;

	/** A working copy of this configuration; saving it replaces this one. */
	public IRemoteConfigurationWorkingCopy getWorkingCopy();
}
