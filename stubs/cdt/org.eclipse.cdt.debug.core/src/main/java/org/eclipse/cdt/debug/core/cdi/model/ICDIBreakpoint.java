/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core.cdi.model;

/** Breakpoint kinds. */
public interface ICDIBreakpoint {
	int TEMPORARY = 0x1;
}
