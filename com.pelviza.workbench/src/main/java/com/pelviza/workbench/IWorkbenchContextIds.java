package com.pelviza.workbench;

/**
 * Context IDs used by the workbench.
 */
public interface IWorkbenchContextIds {

	public static final String PREFIX = "com.pelviza.workbench."; //$NON-NLS-1$

	public static final String IDIGI_PREFERENCES = PREFIX
	+ "dpdev_idigi_preferences"; //$NON-NLS-1$
}
