/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core;

import org.eclipse.core.runtime.CoreException;

/** The make builder's settings: a make target and an on/off switch per kind of build. */
public interface IMakeBuilderInfo extends IMakeCommonBuildInfo {

	String BUILD_TARGET_AUTO = "build.target.auto"; //$NON-NLS-1$
	String BUILD_TARGET_INCREMENTAL = "build.target.inc"; //$NON-NLS-1$
	/** Empty: a full build makes the incremental target. */
	String BUILD_TARGET_FULL = "build.target.full"; //$NON-NLS-1$
	String BUILD_TARGET_CLEAN = "build.target.clean"; //$NON-NLS-1$

	void setAutoBuildEnable(boolean enabled) throws CoreException;

	void setIncrementalBuildEnable(boolean enabled) throws CoreException;

	void setFullBuildEnable(boolean enabled) throws CoreException;

	void setCleanBuildEnable(boolean enabled) throws CoreException;
}
