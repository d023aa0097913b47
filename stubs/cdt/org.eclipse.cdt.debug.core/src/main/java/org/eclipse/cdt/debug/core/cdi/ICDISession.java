/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core.cdi;

import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;

/** A debugger session and its targets. */
public interface ICDISession {
	ICDITarget[] getTargets();

	void terminate() throws CDIException;
}
