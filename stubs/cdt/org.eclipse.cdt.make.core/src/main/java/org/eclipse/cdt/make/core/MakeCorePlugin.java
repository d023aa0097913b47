/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core;

import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigScope;
import org.eclipse.cdt.make.internal.core.BuildInfo;
import org.eclipse.cdt.make.internal.core.MakeTargetManager;
import org.eclipse.cdt.make.internal.core.PropertyStore;
import org.eclipse.cdt.make.internal.core.scannerconfig2.ScannerConfigInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;

/** The make plug-in: builder infos kept in preferences, a project's build spec or a map; the target manager. */
public class MakeCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "org.eclipse.cdt.make.core"; //$NON-NLS-1$
	public static final String GCC_SPECS_CONSOLE_PARSER_ID = PLUGIN_ID + ".GCCSpecsConsoleParser"; //$NON-NLS-1$
	public static final String GCC_SCANNER_INFO_CONSOLE_PARSER_ID = PLUGIN_ID + ".GCCScannerInfoConsoleParser"; //$NON-NLS-1$

	private static MakeCorePlugin plugin;

	private final IMakeTargetManager targetManager = new MakeTargetManager();

	public MakeCorePlugin() {
		plugin = this;
	}

	public static MakeCorePlugin getDefault() {
		return plugin;
	}

	/** The builder's settings in the preferences: the defaults when useDefaults, else the values. */
	public static IMakeBuilderInfo createBuildInfo(Preferences prefs, String builderID, boolean useDefaults) {
		return new BuildInfo(PropertyStore.of(prefs, builderID + ".", useDefaults)); //$NON-NLS-1$
	}

	/** The settings of the builder in the project's build spec; a CoreException when it has none. */
	public static IMakeBuilderInfo createBuildInfo(IProject project, String builderID) throws CoreException {
		return new BuildInfo(PropertyStore.of(project, builderID));
	}

	/** Settings kept in the map, e.g. arguments for IProject.build. */
	public static IMakeBuilderInfo createBuildInfo(Map<String, String> args, String builderID) {
		return new BuildInfo(PropertyStore.of(args));
	}

	public static IScannerConfigBuilderInfo createScannerConfigBuildInfo(Preferences prefs, String builderID,
			boolean useDefaults) {
		return new ScannerConfigInfo(PropertyStore.of(prefs, builderID + ".", useDefaults)); //$NON-NLS-1$
	}

	public static void log(Throwable e) {
		getDefault().getLog().error(e.getMessage(), e);
	}

	public IMakeTargetManager getTargetManager() {
		return targetManager;
	}

	/** Discovered include paths and symbols: the stand-in discovers none, so there is nothing to keep. */
	public IDiscoveredPathManager getDiscoveryManager() {
		return new IDiscoveredPathManager() {
			public void removeDiscoveredInfo(IProject project) {
			}

			public void changeDiscoveredContainer(IProject project, ScannerConfigScope scope, List<IResource> resources) {
			}
		};
	}
}
