/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.templateengine.process;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ProcessFailureException extends CoreException {
	private static final long serialVersionUID = 1L;

	public ProcessFailureException(String message, Throwable cause) {
		super(new Status(IStatus.ERROR, CCorePlugin.PLUGIN_ID, message, cause));
	}
}
