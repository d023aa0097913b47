/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.core;

/** An element of a managed build model. */
public interface IBuildObject {
	String getId();

	String getName();
}
