/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class CModelException extends CoreException {
	private static final long serialVersionUID = 1L;

	public CModelException(IStatus status) {
		super(status);
	}
}
