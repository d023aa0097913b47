/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

/** The managed build model of a project: its configurations. */
public interface IManagedProject extends IBuildObject {
	IResource getOwner();

	IConfiguration[] getConfigurations();

	IConfiguration createConfigurationClone(IConfiguration parent, String id);

	void removeConfiguration(String id);
}
