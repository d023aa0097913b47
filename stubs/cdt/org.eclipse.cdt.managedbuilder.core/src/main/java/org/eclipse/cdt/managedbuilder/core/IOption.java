/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.core;

/** An option of a tool; its value is set through {@link ManagedBuildManager#setOption}. */
public interface IOption extends IBuildObject {
}
