/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core.cdi.model;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDIAddressLocation;
import org.eclipse.cdt.debug.core.cdi.ICDIFunctionLocation;
import org.eclipse.cdt.debug.core.cdi.ICDILineLocation;

/** A debugged program. */
public interface ICDITarget {
	ICDILineLocation createLineLocation(String file, int line);

	ICDIRuntimeOptions getRuntimeOptions();

	ICDIBreakpoint setAddressBreakpoint(int type, ICDIAddressLocation location, Object condition, boolean deferred) throws CDIException;

	ICDIBreakpoint setFunctionBreakpoint(int type, ICDIFunctionLocation location, Object condition, boolean deferred) throws CDIException;

	ICDIBreakpoint setLineBreakpoint(int type, ICDILineLocation location, Object condition, boolean deferred) throws CDIException;
}
