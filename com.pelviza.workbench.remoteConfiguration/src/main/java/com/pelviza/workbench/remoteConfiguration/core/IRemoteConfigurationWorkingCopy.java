package com.pelviza.workbench.remoteConfiguration.core;

import org.eclipse.core.runtime.CoreException;

/**
 * An editable copy of a remote configuration. Nothing changes in the manager until doSave.
 */
public interface IRemoteConfigurationWorkingCopy extends IRemoteConfiguration {

	public void setAttribute(String attributeName, String value);

	public void setAttribute(String attributeName, boolean value);

	public void setAttribute(String attributeName, int value);

	public void rename(String newName);

	/** Stores the copy in the manager, in place of the configuration it was made from. */
	public IRemoteConfiguration doSave() throws CoreException;
}
