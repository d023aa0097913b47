/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/** The settings of a make build: command, arguments, folder, environment. */
public interface IMakeCommonBuildInfo {

	String BUILD_COMMAND = "build.command"; //$NON-NLS-1$
	String BUILD_ARGUMENTS = "build.arguments"; //$NON-NLS-1$
	/** The folder make runs in, a workspace path; empty for the project's folder. */
	String BUILD_LOCATION = "build.location"; //$NON-NLS-1$

	void setBuildAttribute(String name, String value) throws CoreException;

	void setStopOnError(boolean on) throws CoreException;

	boolean isStopOnError();

	void setUseDefaultBuildCmd(boolean on) throws CoreException;

	boolean isDefaultBuildCmd();

	/** make, unless another command is set and the default is not used. */
	IPath getBuildCommand();

	String getBuildArguments();

	void setEnvironment(Map<String, String> env) throws CoreException;

	Map<String, String> getEnvironment();

	void setAppendEnvironment(boolean append) throws CoreException;

	boolean appendEnvironment();

	void setErrorParsers(String[] parsers) throws CoreException;

	String[] getErrorParsers();
}
