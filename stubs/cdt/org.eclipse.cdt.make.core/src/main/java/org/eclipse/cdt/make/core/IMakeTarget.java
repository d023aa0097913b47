/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core;

import org.eclipse.core.runtime.CoreException;

/** A named make target of a folder. */
public interface IMakeTarget extends IMakeCommonBuildInfo {

	String BUILD_TARGET = "build.target"; //$NON-NLS-1$

	String getName();

	void setRunAllBuilders(boolean runAllBuilders) throws CoreException;
}
