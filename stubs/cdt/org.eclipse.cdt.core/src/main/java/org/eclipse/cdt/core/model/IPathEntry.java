/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.model;

/** An entry of a C project's path list. */
public interface IPathEntry {
}
