/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.core.runtime.CoreException;

/** Scanner discovery settings by profile and provider; {@link #save()} keeps them. */
public interface IScannerConfigBuilderInfo2 {
	void setAutoDiscoveryEnabled(boolean enabled);

	void setProblemReportingEnabled(boolean enabled);

	void setSelectedProfileId(String profileId);

	String getSelectedProfileId();

	void setBuildOutputFileActionEnabled(boolean enabled);

	void setBuildOutputFilePath(String path);

	void setBuildOutputParserEnabled(boolean enabled);

	void setProviderOpenFilePath(String providerId, String path);

	void setProviderRunCommand(String providerId, String command);

	void setProviderRunArguments(String providerId, String args);

	void setProviderOutputParserEnabled(String providerId, boolean enabled);

	void save() throws CoreException;
}
