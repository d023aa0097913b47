/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.model.ICDIBreakpoint;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;

/**
 * The C/C++ debug model: a plain debug target (CDebugTarget) for a CDI target, added to the launch.
 */
public class CDIDebugModel {

	public static String getPluginIdentifier() {
		return "org.eclipse.cdt.debug.core"; //$NON-NLS-1$
	}

	/**
	 * Sets a temporary breakpoint at the function stopSymbol unless it is null, adds the debug
	 * target, then resumes the target when asked to. Termination is always allowed, disconnection
	 * never.
	 */
	public static IDebugTarget newDebugTarget(ILaunch launch, IProject project, ICDITarget cdiTarget, String name,
			IProcess debuggeeProcess, IBinaryObject file, boolean allowTerminate, boolean allowDisconnect,
			String stopSymbol, boolean resumeTarget) throws CoreException {
		try {
			if (stopSymbol != null)
				cdiTarget.setFunctionBreakpoint(ICDIBreakpoint.TEMPORARY, cdiTarget.createFunctionLocation(null, stopSymbol), null, false);
		} catch (CDIException e) {
			throw new CoreException(new Status(IStatus.ERROR, getPluginIdentifier(), e.getMessage(), e));
		}
		IDebugTarget target = new CDebugTarget(launch, cdiTarget, name, debuggeeProcess);
		if (resumeTarget)
			target.resume();
		return target;
	}

	/** As above, stopping at main when stopInMain is set. */
	public static IDebugTarget newDebugTarget(ILaunch launch, IProject project, ICDITarget cdiTarget, String name,
			IProcess debuggeeProcess, IBinaryObject file, boolean allowTerminate, boolean allowDisconnect,
			boolean stopInMain, boolean resumeTarget) throws CoreException {
		return newDebugTarget(launch, project, cdiTarget, name, debuggeeProcess, file, allowTerminate, allowDisconnect,
				stopInMain ? "main" : null, resumeTarget); //$NON-NLS-1$
	}
}
