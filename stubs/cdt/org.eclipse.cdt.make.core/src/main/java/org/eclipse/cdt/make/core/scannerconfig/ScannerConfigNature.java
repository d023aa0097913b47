/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** The scanner configuration nature (the stand-in runs no discovery builder, so it configures nothing). */
public class ScannerConfigNature extends CProjectNature {

	public static final String NATURE_ID = MakeCorePlugin.PLUGIN_ID + ".ScannerConfigNature"; //$NON-NLS-1$

	public static void addScannerConfigNature(IProject project) throws CoreException {
		addNature(project, NATURE_ID, null);
	}
}
