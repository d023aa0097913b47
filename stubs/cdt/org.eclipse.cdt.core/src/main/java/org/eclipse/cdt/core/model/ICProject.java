/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/** A project with the C nature. */
public interface ICProject extends ICElement {
	IProject getProject();

	IPathEntry[] getRawPathEntries() throws CModelException;

	void setRawPathEntries(IPathEntry[] entries, IProgressMonitor monitor) throws CModelException;
}
