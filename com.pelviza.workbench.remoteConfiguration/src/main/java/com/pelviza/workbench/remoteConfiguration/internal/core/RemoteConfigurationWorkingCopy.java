/*
 * Lets a configuration be edited without touching the stored one. The constructor copies the
 * original's attributes into its own map, the setters change only that copy, and doSave passes the
 * whole copy to the manager. A copy built for a new configuration has no original and an empty
 * attribute map.
 */
package com.pelviza.workbench.remoteConfiguration.internal.core;

import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;

/**
 * An editable copy of a stored configuration (original) or of a new one (no original).
 */
public class RemoteConfigurationWorkingCopy extends RemoteConfiguration implements IRemoteConfigurationWorkingCopy {

	/**
	 * A null original marks a configuration that the manager has not stored yet.
	 */
	final RemoteConfiguration original;

	RemoteConfigurationWorkingCopy(RemoteConfiguration original) {
		super(original.manager, original.typeId, original.name, original.attributes);
		this.original = original;
	}

	RemoteConfigurationWorkingCopy(RemoteConfigurationsManager manager, String typeId, String name) {
		super(manager, typeId, name, new HashMap<String, Object>());
		this.original = null;
	}

	public boolean exists() {
		// A copy without an original never exists; any other copy exists exactly as long as its
		// original does.
		return original != null && original.exists();
	}

	public void setAttribute(String attributeName, String value) {
		// A null value is stored too, and later reads give the default.
		attributes.put(attributeName, value);
	}

	public void setAttribute(String attributeName, boolean value) {
		attributes.put(attributeName, Boolean.valueOf(value));
	}

	public void setAttribute(String attributeName, int value) {
		attributes.put(attributeName, Integer.valueOf(value));
	}

	public void rename(String newName) {
		name = newName;
	}

	public IRemoteConfiguration doSave() throws CoreException {
		// The manager decides how the copy is stored and returns the resulting configuration.
		return manager.save(this);
	}
}
