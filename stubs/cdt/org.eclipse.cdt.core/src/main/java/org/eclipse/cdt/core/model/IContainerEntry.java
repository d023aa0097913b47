/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.model;

/** A path entry that names a container of further entries. */
public interface IContainerEntry extends IPathEntry {
}
