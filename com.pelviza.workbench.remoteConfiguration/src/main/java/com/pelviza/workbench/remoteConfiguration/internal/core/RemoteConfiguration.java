/*
 * Holds one stored remote configuration: its name, its type identifier and a map of attributes,
 * each a String, a Boolean or an Integer. Every typed getAttribute goes through one lookup, which
 * returns the default for an absent attribute and throws a CoreException when the stored value has
 * another type. The type and existence are not kept here but asked of the manager on each call.
 * Changes go through a working copy made from this object.
 */
package com.pelviza.workbench.remoteConfiguration.internal.core;

import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationType;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A stored remote configuration: its name, the identifier of its type and its attributes, each
 * a String, a Boolean or an Integer.
 */
public class RemoteConfiguration implements IRemoteConfiguration {

	protected final RemoteConfigurationsManager manager;
	protected final String typeId;
	protected String name;
	/**
	 * Working copies change this map directly, so it is not final in content, only in reference.
	 */
	protected final Map<String, Object> attributes;

	RemoteConfiguration(RemoteConfigurationsManager manager, String typeId, String name, Map<String, Object> attributes) {
		this.manager = manager;
		this.typeId = typeId;
		this.name = name;
		// The map is copied, so changing the caller's map afterwards leaves this configuration
		// untouched, and insertion order is kept.
		this.attributes = new LinkedHashMap<String, Object>(attributes);
	}

	public String getName() {
		return name;
	}

	public IRemoteConfigurationType getType() throws CoreException {
		// A type identifier the manager no longer knows gives a CoreException, never null.
		IRemoteConfigurationType type = manager.getRemoteConfigurationType(typeId);
		if (type == null)
			throw error("Unknown remote configuration type " + typeId, null); //$NON-NLS-1$
		return type;
	}

	public boolean exists() {
		return manager.contains(this);
	}

	public String getAttribute(String attributeName, String defaultValue) throws CoreException {
		return get(attributeName, String.class, defaultValue);
	}

	public boolean getAttribute(String attributeName, boolean defaultValue) throws CoreException {
		// The Boolean from get is unboxed, and a default passed as boolean is boxed on the way in.
		return get(attributeName, Boolean.class, defaultValue);
	}

	public int getAttribute(String attributeName, int defaultValue) throws CoreException {
		return get(attributeName, Integer.class, defaultValue);
	}

	public IRemoteConfigurationWorkingCopy getWorkingCopy() {
		return new RemoteConfigurationWorkingCopy(this);
	}

	/**
	 * An absent attribute gives the default; one stored with another type is an error.
	 */
	private <T> T get(String attributeName, Class<T> type, T defaultValue) throws CoreException {
		Object value = attributes.get(attributeName);
		// A key stored with a null value also reads as absent and gives the default.
		if (value == null)
			return defaultValue;
		// For example, port stored as Integer 23 and read with getAttribute(port, "x") throws
		// "Attribute port of name is not a String" instead of converting.
		if (!type.isInstance(value))
			throw error("Attribute " + attributeName + " of " + name + " is not a " + type.getSimpleName(), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return type.cast(value);
	}

	/**
	 * The status carries the plug-in id, so the exception is reported under this plug-in.
	 */
	static CoreException error(String message, Throwable cause) {
		return new CoreException(new Status(IStatus.ERROR, RemoteConfigurationPlugin.PLUGIN_ID, message, cause));
	}
}
