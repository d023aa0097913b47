/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core.cdi;

/** An address in the program. */
public interface ICDIAddressLocation extends ICDILocation {
}
