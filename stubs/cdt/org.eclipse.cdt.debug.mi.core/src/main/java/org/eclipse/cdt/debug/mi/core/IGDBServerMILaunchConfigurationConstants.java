/*
 * Stand-in for CDT (org.eclipse.cdt.debug.mi.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.mi.core;

/** Launch configuration attributes of a gdbserver connection: TCP (host, port) or serial (device, speed). */
public interface IGDBServerMILaunchConfigurationConstants extends IMILaunchConfigurationConstants {
	String ATTR_REMOTE_TCP = "org.eclipse.cdt.debug.mi.core.REMOTE_TCP"; //$NON-NLS-1$
	String ATTR_HOST = "org.eclipse.cdt.debug.mi.core.HOST"; //$NON-NLS-1$
	String ATTR_PORT = "org.eclipse.cdt.debug.mi.core.PORT"; //$NON-NLS-1$
	String ATTR_DEV = "org.eclipse.cdt.debug.mi.core.DEV"; //$NON-NLS-1$
	String ATTR_DEV_SPEED = "org.eclipse.cdt.debug.mi.core.DEV_SPEED"; //$NON-NLS-1$
}
