/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core;

/** The extension entries of a C project, one id per extension point. */
public interface ICDescriptor {
	void create(String extensionPoint, String id);

	void remove(String extensionPoint);
}
