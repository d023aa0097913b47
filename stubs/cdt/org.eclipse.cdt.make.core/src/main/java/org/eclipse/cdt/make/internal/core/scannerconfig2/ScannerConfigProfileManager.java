/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigScope;
import org.eclipse.cdt.make.internal.core.PropertyStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;

/** Scanner discovery settings ("SCD." keys) of a project or of the workspace preferences, and the discovery profiles. */
public class ScannerConfigProfileManager {

	private static final String PREFIX = "SCD."; //$NON-NLS-1$

	private static final ScannerConfigProfileManager instance = new ScannerConfigProfileManager();

	public static ScannerConfigProfileManager getInstance() {
		return instance;
	}

	public static IScannerConfigBuilderInfo2 createScannerConfigBuildInfo2(IProject project) throws CoreException {
		return new ScannerConfigInfo(PropertyStore.of(new ProjectScope(project).getNode(MakeCorePlugin.PLUGIN_ID), PREFIX));
	}

	public static IScannerConfigBuilderInfo2 createScannerConfigBuildInfo2(Preferences prefs, boolean useDefaults) {
		return new ScannerConfigInfo(PropertyStore.of(prefs, PREFIX, useDefaults));
	}

	/** As above, with the profile selected when one is given. */
	public static IScannerConfigBuilderInfo2 createScannerConfigBuildInfo2(Preferences prefs, String profileId,
			boolean useDefaults) {
		IScannerConfigBuilderInfo2 info = createScannerConfigBuildInfo2(prefs, useDefaults);
		if (!profileId.isEmpty())
			info.setSelectedProfileId(profileId);
		return info;
	}

	/** A discovery profile; the stand-in's profiles all discover per project. */
	public ScannerConfigProfile getSCProfileConfiguration(String profileId) {
		return () -> ScannerConfigScope.PROJECT_SCOPE;
	}

	public interface ScannerConfigProfile {
		ScannerConfigScope getProfileScope();
	}
}
