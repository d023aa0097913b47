/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.envvar.IProjectEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;

/**
 * The managed build model of projects. A project is managed when its persistent property
 * <code>org.eclipse.cdt.managedbuilder.core:projectType</code> (written by the new C/C++ project
 * wizard) names a project type of the <code>buildDefinitions</code> point; its
 * model (configurations, tools, option values) is built from that type and kept for the session.
 */
public class ManagedBuildManager {

	public static final String PLUGIN_ID = "org.eclipse.cdt.managedbuilder.core"; //$NON-NLS-1$
	public static final String PROJECT_TYPE = "projectType"; //$NON-NLS-1$

	private static final Map<IProject, IManagedBuildInfo> infos = new HashMap<IProject, IManagedBuildInfo>();
	private static final Random random = new Random();

	/** The project's build model, or null when the project is not a managed project. */
	public static synchronized IManagedBuildInfo getBuildInfo(IProject project) {
		IManagedBuildInfo info = infos.get(project);
		if (info == null) {
			IConfigurationElement type;
			try {
				type = getProjectType(project.getPersistentProperty(new QualifiedName(PLUGIN_ID, PROJECT_TYPE)));
			} catch (CoreException e) {
				return null;
			}
			if (type == null)
				return null;
			final ManagedProject managedProject = new ManagedProject(project, type);
			info = () -> managedProject;
			infos.put(project, info);
		}
		return info;
	}

	/** The project type of the build-definition point with this id, or null. */
	public static IConfigurationElement getProjectType(String id) {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID, "buildDefinitions")) //$NON-NLS-1$
			if (element.getName().equals(PROJECT_TYPE) && element.getAttribute("id").equals(id)) //$NON-NLS-1$
				return element;
		return null;
	}

	/** The model is kept for the session; nothing is written. */
	public static boolean saveBuildInfo(IProject project, boolean force) {
		return infos.containsKey(project);
	}

	public static int getRandomNumber() {
		return random.nextInt(Integer.MAX_VALUE);
	}

	public static IOption setOption(IConfiguration config, ITool tool, IOption option, String value) {
		((Option) option).setValue(value);
		return option;
	}

	public static IOption setOption(IConfiguration config, ITool tool, IOption option, String[] value) {
		((Option) option).setValue(value);
		return option;
	}

	public static IOption setOption(IConfiguration config, ITool tool, IOption option, boolean value) {
		((Option) option).setValue(Boolean.valueOf(value));
		return option;
	}

	/**
	 * The build environment: the variables the project type's <code>projectEnvironmentSupplier</code>
	 * gives for the configuration's project.
	 */
	public static IEnvironmentVariableProvider getEnvironmentVariableProvider() {
		return new IEnvironmentVariableProvider() {
			public IBuildEnvironmentVariable getVariable(String variableName, IConfiguration cfg, boolean resolveMacros) {
				ManagedProject project = ((Configuration) cfg).getManagedProject();
				try {
					IProjectEnvironmentVariableSupplier supplier = project.getEnvironmentSupplier();
					return supplier == null ? null : supplier.getVariable(variableName, project, this);
				} catch (CoreException e) {
					Platform.getLog(ManagedBuildManager.class).log(e.getStatus());
					return null;
				}
			}
		};
	}

	/** Macros <code>${NAME}</code> in makefile form <code>$(NAME)</code>. */
	public static IBuildMacroProvider getBuildMacroProvider() {
		return (value, nonListDelimiter, listDelimiter, contextType, contextData) -> value.replaceAll("\\$\\{([^}]*)\\}", "\\$($1)"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
