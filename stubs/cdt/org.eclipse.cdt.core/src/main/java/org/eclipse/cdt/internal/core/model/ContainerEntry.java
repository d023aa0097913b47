/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.IContainerEntry;
import org.eclipse.core.runtime.IPath;

public class ContainerEntry implements IContainerEntry {

	final IPath path;

	public ContainerEntry(IPath path) {
		this.path = path;
	}

	public boolean equals(Object o) {
		return o instanceof ContainerEntry && ((ContainerEntry) o).path.equals(path);
	}

	public int hashCode() {
		return path.hashCode();
	}
}
