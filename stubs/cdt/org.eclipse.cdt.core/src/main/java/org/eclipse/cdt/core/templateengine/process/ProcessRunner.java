/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.templateengine.process;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.core.runtime.IProgressMonitor;

/** One step of a project template. */
public abstract class ProcessRunner {
	public abstract void process(TemplateCore template, ProcessArgument[] args, String processId,
			IProgressMonitor monitor) throws ProcessFailureException;
}
