/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.core.cdi.model;

import java.util.Properties;

import org.eclipse.cdt.debug.core.cdi.CDIException;

/** The arguments, working directory and environment the debugged program starts with. */
public interface ICDIRuntimeOptions {
	void setArguments(String[] args) throws CDIException;

	void setEnvironment(Properties props) throws CDIException;

	void setWorkingDirectory(String wd) throws CDIException;
}
