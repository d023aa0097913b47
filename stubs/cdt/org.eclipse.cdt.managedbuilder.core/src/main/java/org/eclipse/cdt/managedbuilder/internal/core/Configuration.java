/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IConfigurationElement;

/** A configuration of a managed project: the tools of its tool chain. */
public class Configuration implements IConfiguration {

	private final ManagedProject managedProject;
	private final String id;
	private final String name;
	private final List<ITool> tools = new ArrayList<ITool>();

	Configuration(ManagedProject managedProject, IConfigurationElement element) {
		this.managedProject = managedProject;
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		this.name = element.getAttribute("name"); //$NON-NLS-1$
		for (IConfigurationElement toolChain : element.getChildren("toolChain")) //$NON-NLS-1$
			for (IConfigurationElement tool : toolChain.getChildren("tool")) //$NON-NLS-1$
				tools.add(new Tool(this, tool));
	}

	/** A copy of the configuration, with its tools' commands and option values, under a new id. */
	Configuration(Configuration parent, String id) {
		this.managedProject = parent.managedProject;
		this.id = id;
		this.name = parent.name;
		for (ITool tool : parent.tools)
			tools.add(new Tool(this, (Tool) tool));
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ITool[] getTools() {
		return tools.toArray(new ITool[tools.size()]);
	}

	public ManagedProject getManagedProject() {
		return managedProject;
	}
}
