/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.internal.core;

import java.util.HashMap;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;

/** A make target: a name, the folder it belongs to and its build settings. */
public class MakeTarget extends BuildInfo implements IMakeTarget {

	public static final String RUN_ALL_BUILDERS = "runAllBuilders"; //$NON-NLS-1$

	String name;
	IContainer container;

	MakeTarget(String name) {
		super(PropertyStore.of(new HashMap<String, String>()));
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setRunAllBuilders(boolean runAllBuilders) throws CoreException {
		setBuildAttribute(RUN_ALL_BUILDERS, Boolean.toString(runAllBuilders));
	}
}
