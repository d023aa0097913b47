/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.internal.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/** Where build and discovery settings are kept: a map, preferences, or a builder of a project's build spec. */
public abstract class PropertyStore {

	/** The value, or null when not set. */
	public abstract String get(String key);

	public abstract void put(String key, String value);

	/** Writes the values put so far where they are kept. */
	public void save() throws CoreException {
	}

	public static PropertyStore of(final Map<String, String> map) {
		return new PropertyStore() {
			public String get(String key) {
				return map.get(key);
			}

			public void put(String key, String value) {
				map.put(key, value);
			}
		};
	}

	/** The prefixed keys of the preferences: their defaults when useDefaults, else their values (or defaults). */
	public static PropertyStore of(final Preferences prefs, final String prefix, final boolean useDefaults) {
		return new PropertyStore() {
			public String get(String key) {
				String value = useDefaults ? prefs.getDefaultString(prefix + key) : prefs.getString(prefix + key);
				return value.isEmpty() ? null : value;
			}

			public void put(String key, String value) {
				if (useDefaults)
					prefs.setDefault(prefix + key, value);
				else
					prefs.setValue(prefix + key, value);
			}
		};
	}

	/** The prefixed keys of project preferences, written by {@link #save()}. */
	public static PropertyStore of(final IEclipsePreferences prefs, final String prefix) {
		return new PropertyStore() {
			public String get(String key) {
				return prefs.get(prefix + key, null);
			}

			public void put(String key, String value) {
				prefs.put(prefix + key, value);
			}

			public void save() throws CoreException {
				CCorePlugin.flush(prefs);
			}
		};
	}

	/** The arguments of the builder in the project's build spec, written back to the project by {@link #save()}. */
	public static PropertyStore of(final IProject project, final String builderId) throws CoreException {
		final Map<String, String> args = new HashMap<String, String>(command(project.getDescription(), project, builderId).getArguments());
		return new PropertyStore() {
			public String get(String key) {
				return args.get(key);
			}

			public void put(String key, String value) {
				args.put(key, value);
			}

			public void save() throws CoreException {
				IProjectDescription description = project.getDescription();
				ICommand[] commands = description.getBuildSpec();
				for (int i = 0; i < commands.length; i++)
					if (commands[i].getBuilderName().equals(builderId))
						commands[i].setArguments(args);
				description.setBuildSpec(commands);
				project.setDescription(description, null);
			}
		};
	}

	private static ICommand command(IProjectDescription description, IProject project, String builderId) throws CoreException {
		for (ICommand command : description.getBuildSpec())
			if (command.getBuilderName().equals(builderId))
				return command;
		throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.make.core", //$NON-NLS-1$
				"Project " + project.getName() + " has no builder " + builderId)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
