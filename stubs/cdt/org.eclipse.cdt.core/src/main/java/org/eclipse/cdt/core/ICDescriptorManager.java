/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Runs an operation on a project's descriptor and saves it. */
public interface ICDescriptorManager {
	void runDescriptorOperation(IProject project, ICDescriptorOperation operation, IProgressMonitor monitor)
			throws CoreException;
}
