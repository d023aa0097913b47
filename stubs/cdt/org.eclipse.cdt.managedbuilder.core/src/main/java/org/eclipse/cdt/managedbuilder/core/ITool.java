/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

/** A build tool of a configuration: its command and the flags its options give. */
public interface ITool extends IBuildObject {
	String getBaseId();

	IBuildObject getParent();

	String getAnnouncement();

	String getToolCommand();

	void setToolCommand(String command);

	String getOutputFlag();

	IOption getOptionById(String id);

	String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) throws BuildException;

	String getToolCommandFlagsString(IPath inputFileLocation, IPath outputFileLocation) throws BuildException;

	IManagedCommandLineGenerator getCommandLineGenerator();

	String getCommandLinePattern();
}
