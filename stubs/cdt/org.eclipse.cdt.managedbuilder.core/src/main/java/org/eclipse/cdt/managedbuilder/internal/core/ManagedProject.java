/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.envvar.IProjectEnvironmentVariableSupplier;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/** The managed build model of a project, made from its project type's configurations. */
public class ManagedProject implements IManagedProject {

	private final IProject owner;
	private final IConfigurationElement projectType;
	private final List<IConfiguration> configurations = new ArrayList<IConfiguration>();

	public ManagedProject(IProject owner, IConfigurationElement projectType) {
		this.owner = owner;
		this.projectType = projectType;
		for (IConfigurationElement element : projectType.getChildren("configuration")) //$NON-NLS-1$
			configurations.add(new Configuration(this, element));
	}

	public String getId() {
		return projectType.getAttribute("id"); //$NON-NLS-1$
	}

	public String getName() {
		return projectType.getAttribute("name"); //$NON-NLS-1$
	}

	public IResource getOwner() {
		return owner;
	}

	public IConfiguration[] getConfigurations() {
		return configurations.toArray(new IConfiguration[configurations.size()]);
	}

	public IConfiguration createConfigurationClone(IConfiguration parent, String id) {
		Configuration clone = new Configuration((Configuration) parent, id);
		configurations.add(clone);
		return clone;
	}

	public void removeConfiguration(String id) {
		configurations.removeIf(c -> c.getId().equals(id));
	}

	/** The project type's environment supplier, or null when it names none. */
	public IProjectEnvironmentVariableSupplier getEnvironmentSupplier() throws CoreException {
		if (projectType.getAttribute("projectEnvironmentSupplier") == null) //$NON-NLS-1$
			return null;
		return (IProjectEnvironmentVariableSupplier) projectType.createExecutableExtension("projectEnvironmentSupplier"); //$NON-NLS-1$
	}
}
