package com.pelviza.lxnetes.qt.nature;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The Digi EL Qt project nature: marks the Qt projects built with the Digi EL toolchain (the qmake
 * environment modifier and the property tester look for it).
 */
public class LxnetesQtProjectNature extends CProjectNature {

	/**
	 * Digi EL Qt project nature identifier.
	 */
	public static final String NATURE_ID = "com.pelviza.lxnetes.qt.lxnetesQtNature";

	/**
	 * Adds the Digi EL Qt nature to the given project, unless it has it already.
	 * @param project Project to add nature to.
	 * @param monitor the progress monitor.
	 * @throws CoreException
	 */
	public static void addNature(IProject project, IProgressMonitor monitor) throws CoreException {
		addNature(project, NATURE_ID, monitor);
	}
}
