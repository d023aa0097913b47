/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.core;

/** A build configuration (Debug, Release) of a managed project. */
public interface IConfiguration extends IBuildObject {
	ITool[] getTools();
}
