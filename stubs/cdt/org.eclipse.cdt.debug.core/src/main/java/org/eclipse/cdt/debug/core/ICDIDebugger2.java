/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core;

import java.io.File;

import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;

/** A debugger that takes the program file itself. */
public interface ICDIDebugger2 extends ICDIDebugger {
	ICDISession createSession(ILaunch launch, File executable, IProgressMonitor monitor) throws CoreException;
}
