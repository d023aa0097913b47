/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.internal.core.PropertyStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/** Scanner discovery settings kept in a {@link PropertyStore}. */
public class ScannerConfigInfo implements IScannerConfigBuilderInfo, IScannerConfigBuilderInfo2 {

	private final PropertyStore store;

	public ScannerConfigInfo(PropertyStore store) {
		this.store = store;
	}

	private void saved(String key, Object value) throws CoreException {
		store.put(key, String.valueOf(value));
		store.save();
	}

	public void setAutoDiscoveryEnabled(boolean enabled) {
		store.put("autoDiscoveryEnabled", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	public void setMakeBuilderConsoleParserEnabled(boolean enabled) throws CoreException {
		saved("makeBuilderConsoleParserEnabled", enabled); //$NON-NLS-1$
	}

	public void setESIProviderCommandEnabled(boolean enabled) throws CoreException {
		saved("esiProviderCommandEnabled", enabled); //$NON-NLS-1$
	}

	public void setUseDefaultESIProviderCmd(boolean on) throws CoreException {
		saved("useDefaultESIProviderCmd", on); //$NON-NLS-1$
	}

	public void setESIProviderCommand(IPath command) throws CoreException {
		saved("esiProviderCommand", command); //$NON-NLS-1$
	}

	public void setESIProviderArguments(String args) throws CoreException {
		saved("esiProviderArguments", args); //$NON-NLS-1$
	}

	public void setESIProviderConsoleParserId(String parserId) throws CoreException {
		saved("esiProviderConsoleParserId", parserId); //$NON-NLS-1$
	}

	public void setMakeBuilderConsoleParserId(String parserId) throws CoreException {
		saved("makeBuilderConsoleParserId", parserId); //$NON-NLS-1$
	}

	public void setSIProblemGenerationEnabled(boolean enabled) throws CoreException {
		saved("siProblemGenerationEnabled", enabled); //$NON-NLS-1$
	}

	public void setProblemReportingEnabled(boolean enabled) {
		store.put("problemReportingEnabled", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	public void setSelectedProfileId(String profileId) {
		store.put("selectedProfileId", profileId); //$NON-NLS-1$
	}

	public String getSelectedProfileId() {
		return store.get("selectedProfileId"); //$NON-NLS-1$
	}

	public void setBuildOutputFileActionEnabled(boolean enabled) {
		store.put("buildOutputFileActionEnabled", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	public void setBuildOutputFilePath(String path) {
		store.put("buildOutputFilePath", path); //$NON-NLS-1$
	}

	public void setBuildOutputParserEnabled(boolean enabled) {
		store.put("buildOutputParserEnabled", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	public void setProviderOpenFilePath(String providerId, String path) {
		store.put(providerId + ".openFilePath", path); //$NON-NLS-1$
	}

	public void setProviderRunCommand(String providerId, String command) {
		store.put(providerId + ".runCommand", command); //$NON-NLS-1$
	}

	public void setProviderRunArguments(String providerId, String args) {
		store.put(providerId + ".runArguments", args); //$NON-NLS-1$
	}

	public void setProviderOutputParserEnabled(String providerId, boolean enabled) {
		store.put(providerId + ".outputParserEnabled", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	public void save() throws CoreException {
		store.save();
	}
}
