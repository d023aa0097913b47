/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core.cdi;

/** A failed request to the debugger. */
public class CDIException extends Exception {
	private static final long serialVersionUID = 1L;

	public CDIException(String message) {
		super(message);
	}
}
