/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.model;

/** The C projects of the workspace. */
public interface ICModel {
	ICProject[] getCProjects() throws CModelException;

	ICProject getCProject(String name);
}
