/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.index;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;

/** Records which indexer a project uses. */
public interface IIndexManager {
	void setIndexerId(ICProject project, String indexerId) throws CoreException;
}
