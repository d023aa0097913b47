/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core.cdi.model;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDIAddressLocation;
import org.eclipse.cdt.debug.core.cdi.ICDIFunctionLocation;
import org.eclipse.cdt.debug.core.cdi.ICDILineLocation;
import org.eclipse.debug.core.model.ISuspendResume;
import org.eclipse.debug.core.model.ITerminate;

/**
 * A debugged program. The stand-in's debug model (CDIDebugModel) resumes, suspends and ends it as
 * the platform's model elements are, and learns of its changes from the debug events it fires
 * with itself as source (SUSPEND with where it stopped as data, RESUME, TERMINATE).
 */
public interface ICDITarget extends ISuspendResume, ITerminate {
	ICDILineLocation createLineLocation(String file, int line);

	ICDIFunctionLocation createFunctionLocation(String file, String function);

	ICDIRuntimeOptions getRuntimeOptions();

	ICDIBreakpoint setAddressBreakpoint(int type, ICDIAddressLocation location, Object condition, boolean deferred) throws CDIException;

	ICDIBreakpoint setFunctionBreakpoint(int type, ICDIFunctionLocation location, Object condition, boolean deferred) throws CDIException;

	ICDIBreakpoint setLineBreakpoint(int type, ICDILineLocation location, Object condition, boolean deferred) throws CDIException;
}
