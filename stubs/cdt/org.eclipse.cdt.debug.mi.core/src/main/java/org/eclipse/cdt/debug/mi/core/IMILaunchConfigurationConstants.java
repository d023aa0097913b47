/*
 * Stand-in for CDT (org.eclipse.cdt.debug.mi.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.mi.core;

/** Launch configuration attributes of the gdb/mi debugger. */
public interface IMILaunchConfigurationConstants {
	String ATTR_DEBUGGER_PROTOCOL = "org.eclipse.cdt.debug.mi.core.protocol"; //$NON-NLS-1$
	/** The gdb command the debugger runs; "gdb" when the configuration names none. */
	String ATTR_DEBUG_NAME = "org.eclipse.cdt.debug.mi.core.DEBUG_NAME"; //$NON-NLS-1$
}
