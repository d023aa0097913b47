/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.CoreException;

/** A debugger a launch can use. */
public interface ICDebugConfiguration {
	ICDIDebugger createDebugger() throws CoreException;
}
