/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** The make targets of the workspace's folders. */
public interface IMakeTargetManager {

	IMakeTarget createTarget(IProject project, String name, String targetBuilderID) throws CoreException;

	void addTarget(IContainer container, IMakeTarget target) throws CoreException;

	void renameTarget(IMakeTarget target, String name) throws CoreException;

	boolean targetExists(IMakeTarget target);

	IMakeTarget findTarget(IContainer container, String name) throws CoreException;

	/** The target builders of the project's build spec. */
	String[] getTargetBuilders(IProject project);

	String getBuilderID(String targetBuilderID);
}
