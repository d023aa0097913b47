/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core;

/** Launch configuration attributes of C/C++ launches. */
public interface ICDTLaunchConfigurationConstants {
	String ATTR_PROJECT_NAME = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$
	String ATTR_PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME"; //$NON-NLS-1$
	String ATTR_PROGRAM_ARGUMENTS = "org.eclipse.cdt.launch.PROGRAM_ARGUMENTS"; //$NON-NLS-1$
	String ATTR_WORKING_DIRECTORY = "org.eclipse.cdt.launch.WORKING_DIRECTORY"; //$NON-NLS-1$
	String ATTR_DEBUGGER_ID = "org.eclipse.cdt.launch.DEBUGGER_ID"; //$NON-NLS-1$
	String ATTR_DEBUGGER_START_MODE = "org.eclipse.cdt.launch.DEBUGGER_START_MODE"; //$NON-NLS-1$
	String ATTR_DEBUGGER_STOP_AT_MAIN = "org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN"; //$NON-NLS-1$
	String ATTR_USE_TERMINAL = "org.eclipse.cdt.launch.use_terminal"; //$NON-NLS-1$
	String DEBUGGER_MODE_RUN = "run"; //$NON-NLS-1$
	String DEBUGGER_MODE_ATTACH = "attach"; //$NON-NLS-1$
	String DEBUGGER_MODE_CORE = "core"; //$NON-NLS-1$
}
