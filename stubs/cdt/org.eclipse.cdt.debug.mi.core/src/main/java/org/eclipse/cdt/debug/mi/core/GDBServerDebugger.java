/*
 * Stand-in for CDT (org.eclipse.cdt.debug.mi.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.mi.core;

import java.io.IOException;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.ICDIDebugger;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The debugger of the stand-in's debug configurations: gdb in MI mode (the launch's gdb command)
 * on the program, connected to the gdbserver the launch names: TCP host and port, or serial device
 * and speed. A session has this one target; gdb's error when it cannot connect is the launch's.
 */
public class GDBServerDebugger implements ICDIDebugger {

	public ICDISession createDebuggerSession(ILaunch launch, IBinaryObject exe, IProgressMonitor monitor) throws CoreException {
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		String gdb = config.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, "gdb"); //$NON-NLS-1$
		Target target;
		try {
			target = new Target(new String[] { gdb, "--interpreter=mi2", "-q", exe.getPath().toOSString() }); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.mi.core", e.getMessage(), e)); //$NON-NLS-1$
		}
		try {
			// commands are taken while the program runs, so Suspend and Terminate reach gdb then
			target.getMISession().command("-gdb-set mi-async on"); //$NON-NLS-1$
			if (config.getAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_REMOTE_TCP, true))
				target.getMISession().command("-target-select remote " + config.getAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_HOST, "") //$NON-NLS-1$ //$NON-NLS-2$
						+ ":" + config.getAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_PORT, "")); //$NON-NLS-1$ //$NON-NLS-2$
			else {
				target.getMISession().command("-gdb-set serial baud " + config.getAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_DEV_SPEED, "115200")); //$NON-NLS-1$ //$NON-NLS-2$
				target.getMISession().command("-target-select remote " + config.getAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_DEV, "/dev/ttyS0")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (CDIException e) {
			target.getMISession().exit();
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.mi.core", e.getMessage(), e)); //$NON-NLS-1$
		}
		return new ICDISession() {
			public ICDITarget[] getTargets() {
				return new ICDITarget[] { target };
			}

			public void terminate() throws CDIException {
				try {
					target.terminate();
				} catch (DebugException e) {
					throw new CDIException(e.getMessage());
				}
			}
		};
	}
}
