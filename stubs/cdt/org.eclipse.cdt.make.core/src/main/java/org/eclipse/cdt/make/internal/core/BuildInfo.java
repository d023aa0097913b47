/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.internal.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** Make build settings kept in a {@link PropertyStore}; each setter saves the store. */
public class BuildInfo implements IMakeBuilderInfo {

	public static final String STOP_ON_ERROR = "stopOnError"; //$NON-NLS-1$
	public static final String USE_DEFAULT_BUILD_CMD = "useDefaultBuildCmd"; //$NON-NLS-1$
	public static final String ENVIRONMENT = "environment"; //$NON-NLS-1$
	public static final String APPEND_ENVIRONMENT = "appendEnvironment"; //$NON-NLS-1$
	public static final String ERROR_PARSERS = "errorParsers"; //$NON-NLS-1$
	public static final String ENABLE_AUTO = "enableAutoBuild"; //$NON-NLS-1$
	public static final String ENABLE_INCREMENTAL = "enableIncrementalBuild"; //$NON-NLS-1$
	public static final String ENABLE_FULL = "enableFullBuild"; //$NON-NLS-1$
	public static final String ENABLE_CLEAN = "enableCleanBuild"; //$NON-NLS-1$

	/** Every key a builder info keeps. */
	public static final String[] KEYS = { BUILD_COMMAND, BUILD_ARGUMENTS, BUILD_LOCATION, BUILD_TARGET_AUTO,
			BUILD_TARGET_INCREMENTAL, BUILD_TARGET_FULL, BUILD_TARGET_CLEAN, STOP_ON_ERROR, USE_DEFAULT_BUILD_CMD,
			ENVIRONMENT, APPEND_ENVIRONMENT, ERROR_PARSERS, ENABLE_AUTO, ENABLE_INCREMENTAL, ENABLE_FULL, ENABLE_CLEAN };

	private final PropertyStore store;

	public BuildInfo(PropertyStore store) {
		this.store = store;
	}

	/** The value, or the default when it is not set. */
	public String get(String key, String defaultValue) {
		String value = store.get(key);
		return value == null ? defaultValue : value;
	}

	public boolean get(String key, boolean defaultValue) {
		return Boolean.parseBoolean(get(key, Boolean.toString(defaultValue)));
	}

	private void set(String key, String value) throws CoreException {
		store.put(key, value);
		store.save();
	}

	public void setBuildAttribute(String name, String value) throws CoreException {
		set(name, value);
	}

	public void setStopOnError(boolean on) throws CoreException {
		set(STOP_ON_ERROR, Boolean.toString(on));
	}

	public boolean isStopOnError() {
		return get(STOP_ON_ERROR, false);
	}

	public void setUseDefaultBuildCmd(boolean on) throws CoreException {
		set(USE_DEFAULT_BUILD_CMD, Boolean.toString(on));
	}

	public boolean isDefaultBuildCmd() {
		return get(USE_DEFAULT_BUILD_CMD, true);
	}

	public IPath getBuildCommand() {
		return new Path(isDefaultBuildCmd() ? "make" : get(BUILD_COMMAND, "make")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getBuildArguments() {
		return get(BUILD_ARGUMENTS, ""); //$NON-NLS-1$
	}

	/** Kept as NAME=value lines. */
	public void setEnvironment(Map<String, String> env) throws CoreException {
		StringBuilder lines = new StringBuilder();
		for (Map.Entry<String, String> entry : env.entrySet())
			lines.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		set(ENVIRONMENT, lines.toString());
	}

	public Map<String, String> getEnvironment() {
		Map<String, String> env = new LinkedHashMap<String, String>();
		for (String line : get(ENVIRONMENT, "").split("\n")) { //$NON-NLS-1$ //$NON-NLS-2$
			int eq = line.indexOf('=');
			if (eq > 0)
				env.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return env;
	}

	public void setAppendEnvironment(boolean append) throws CoreException {
		set(APPEND_ENVIRONMENT, Boolean.toString(append));
	}

	public boolean appendEnvironment() {
		return get(APPEND_ENVIRONMENT, true);
	}

	public void setErrorParsers(String[] parsers) throws CoreException {
		set(ERROR_PARSERS, String.join(";", parsers)); //$NON-NLS-1$
	}

	public String[] getErrorParsers() {
		String parsers = get(ERROR_PARSERS, ""); //$NON-NLS-1$
		return parsers.isEmpty() ? new String[0] : parsers.split(";"); //$NON-NLS-1$
	}

	public void setAutoBuildEnable(boolean enabled) throws CoreException {
		set(ENABLE_AUTO, Boolean.toString(enabled));
	}

	public void setIncrementalBuildEnable(boolean enabled) throws CoreException {
		set(ENABLE_INCREMENTAL, Boolean.toString(enabled));
	}

	public void setFullBuildEnable(boolean enabled) throws CoreException {
		set(ENABLE_FULL, Boolean.toString(enabled));
	}

	public void setCleanBuildEnable(boolean enabled) throws CoreException {
		set(ENABLE_CLEAN, Boolean.toString(enabled));
	}
}
