/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/** Scanner discovery settings (first form); each setter saves. */
public interface IScannerConfigBuilderInfo {
	void setAutoDiscoveryEnabled(boolean enabled) throws CoreException;

	void setMakeBuilderConsoleParserEnabled(boolean enabled) throws CoreException;

	void setESIProviderCommandEnabled(boolean enabled) throws CoreException;

	void setUseDefaultESIProviderCmd(boolean on) throws CoreException;

	void setESIProviderCommand(IPath command) throws CoreException;

	void setESIProviderArguments(String args) throws CoreException;

	void setESIProviderConsoleParserId(String parserId) throws CoreException;

	void setMakeBuilderConsoleParserId(String parserId) throws CoreException;

	void setSIProblemGenerationEnabled(boolean enabled) throws CoreException;
}
