/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;

/**
 * The C/C++ debug model. Plain: its debug targets drive a CDI session, and the CDI debugger (the
 * host's gdb driver) is not part of the stand-in, so no session and no debug target is made.
 */
public class CDIDebugModel {

	public static String getPluginIdentifier() {
		return "org.eclipse.cdt.debug.core"; //$NON-NLS-1$
	}

	public static IDebugTarget newDebugTarget(ILaunch launch, IProject project, ICDITarget cdiTarget, String name,
			IProcess debuggeeProcess, IBinaryObject file, boolean allowTerminate, boolean allowDisconnect,
			String stopSymbol, boolean resumeTarget) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, getPluginIdentifier(), "No C/C++ debug model in the CDT stand-in")); //$NON-NLS-1$
	}

	public static IDebugTarget newDebugTarget(ILaunch launch, IProject project, ICDITarget cdiTarget, String name,
			IProcess debuggeeProcess, IBinaryObject file, boolean allowTerminate, boolean allowDisconnect,
			boolean stopInMain, boolean resumeTarget) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, getPluginIdentifier(), "No C/C++ debug model in the CDT stand-in")); //$NON-NLS-1$
	}
}
