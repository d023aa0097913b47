/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.core.runtime.CoreException;

/** Asks the user through the status handler registered for the status; no handler answers no. */
public class CDebugUtils {

	public static boolean question(IStatus status, Object source) {
		IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
		try {
			return handler != null && Boolean.TRUE.equals(handler.handleStatus(status, source));
		} catch (CoreException e) {
			return false;
		}
	}
}
