package com.pelviza.lxnetes.internal.ui.preferences;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.workbench.WorkbenchPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeCommonBuildInfo;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigBuilder;
import org.eclipse.cdt.make.internal.core.scannerconfig2.ScannerConfigProfileManager;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.intro.IIntroManager;
import org.osgi.framework.Bundle;

/**
 * This IStartup implementation forces the loading of the DEL Plugin during
 * the start-up of the workbench.
 */
public class LxnetesStartup implements IStartup {
	
	private static final String ABOUT_MAPPINGS_FILE_NAME = "about.mappings"; //$NON-NLS-1$
	/**
	 * Header written above the entries of about.mappings. Every line after the first carries its
	 * own "#".
	 */
	private static final String COMMENT = 
		" " + ABOUT_MAPPINGS_FILE_NAME +   //$NON-NLS-1$
		"\n" +                             //$NON-NLS-1$
		"# contains fill-ins for about.properties\n" +   //$NON-NLS-1$
		"# " +                                           //$NON-NLS-1$
		"java.io.Properties file (ISO 8859-1 with \"\\\" escapes)\n" + //$NON-NLS-1$
		"# This file does not need to be translated."; //$NON-NLS-1$

	/**
	 * Called after the UI has started up.
	 */
	public void earlyStartup() {
		// Update the DEL version shown in the about dialog.
		updateDELVersion();
		
		// Show the intro if the workbench was upgraded.
		showIntro();
		
		// Check if the auto-detect configuration is enabled.
		boolean autoDetection = LxnetesPlugin.getDefault().getAutoDetectConfigPreference();
		// The detected target is stored before the preferences below are read, so the detected
		// value is the one checked and used.
		if (autoDetection) {
			LxnetesPlugin.getDefault().setConfigTargetPreference(LxnetesPlugin.setDesktopProperty());
		}
					
		// Get the necessary configuration for the scanner configurator.
		String lxnetesDir = LxnetesPlugin.getDefault().getLxNETESDirPreference();
		String toolchainDir = LxnetesPlugin.getDefault().getToolchinDirPreference();
		String arch = LxnetesPlugin.getDefault().getArchitecturePreference();
		String target = LxnetesPlugin.getDefault().getTargetPreference();
		String sep = LxnetesPlugin.getDefault().getSeparatorPreference();
		// Check if there is any setting missing.
		boolean mainPrefsIncomplete = lxnetesDir == null || lxnetesDir.length() == 0 ||
								   toolchainDir == null || toolchainDir.length() == 0 ||
						 		   arch == null || arch.length() == 0 ||
								   target == null || target.length() == 0 ||
						 		   sep == null || sep.length() == 0; 
		// Check if the toolchain directories exist.
		if (!mainPrefsIncomplete) {
			// mainPrefsIncomplete now means "settings incomplete". The toolchain directory is checked
			// only when the LxNETES directory exists.
			File f = new File(lxnetesDir);
			mainPrefsIncomplete = !f.exists();
			if (!mainPrefsIncomplete) {
				f = new File(toolchainDir);
				mainPrefsIncomplete = !f.exists();
			}
		}
		
		Preferences prefs;

		prefs = CUIPlugin.getDefault().getPluginPreferences();
		// Save preferences of CDT UI.
		CUIPlugin.getDefault().savePluginPreferences();

		prefs = MakeCorePlugin.getDefault().getPluginPreferences();
		// Set the binary parser in Make Core Preferences.
		prefs.setValue("binaryparser", "org.eclipse.cdt.core.ELF"); //$NON-NLS-1$ //$NON-NLS-2$
		// Set Error Parsers for the Make builder.		
		prefs.setValue("org.eclipse.cdt.core.errorOutputParser", //$NON-NLS-1$
				"org.eclipse.cdt.core.GmakeErrorParser" + ";" //$NON-NLS-1$ //$NON-NLS-2$
				+ "com.pelviza.lxnetes.build.DELRegexErrorParser" + ";" //$NON-NLS-1$ //$NON-NLS-2$
				+ "org.eclipse.cdt.core.GLDErrorParser" + ";" //$NON-NLS-1$ //$NON-NLS-2$
				+ "org.eclipse.cdt.core.GASErrorParser"); //$NON-NLS-1$
	
		// Set the profile for scanner discovery.
		prefs.setValue("SCD.selectedProfileId", "com.pelviza.lxnetes.build.GCCStandardMakePerProjectProfile"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Use the fast indexer and index all files.
		prefs.setValue("indexer/"+"indexerId", "org.eclipse.cdt.core.fastIndexer"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		prefs.setValue("indexer/"+"indexAllFiles", true); //$NON-NLS-1$ //$NON-NLS-2$
		// Save preferences of MakeCore.
		MakeCorePlugin.getDefault().savePluginPreferences();

		// Automatic building is turned off here and in the make builder info, so builds run only
		// on request.
		prefs = ResourcesPlugin.getPlugin().getPluginPreferences();
		// Disable automatic build.
		prefs.setValue(ResourcesPlugin.PREF_AUTO_BUILDING, false);
		// Save preferences of Resources.
		ResourcesPlugin.getPlugin().savePluginPreferences();
		
		// A preference is missing or a directory does not exist. The page is opened on the UI
		// thread, and scanner setup runs only after it closes, so it reads the values just
		// entered.
		if (mainPrefsIncomplete) {
			final Runnable runnable = new Runnable() {
				public void run () {
					Shell shell = LxnetesPlugin.getDefault().getWorkbench().getDisplay().getActiveShell();
					PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
							shell,
							"com.pelviza.lxnetes.preferences.MainPreference", //$NON-NLS-1$
							new String[] {"com.pelviza.lxnetes.preferences.MainPreference"}, //$NON-NLS-1$
							null);
					// The call returns only after the dialog closes, so initScannerConfiguration
					// sees the saved values.
					dialog.open();
					// Initialize scanner configuration.
					initScannerConfiguration();
				}
			};
			// Open the preference page to configure the plug-in on the UI thread.
			Display.getDefault().asyncExec(runnable);
		} else
			// Initialize scanner configuration.
			initScannerConfiguration();
	}
	
	/**
	 * Initializes scanner configuration.
	 */
	private void initScannerConfiguration() {
		/**********************************************************************
		 * Initialize new scanner discovery information for the Linux LxNETES folder and the 
		 * custom scanner profile in the Scanner Configuration.
		 **********************************************************************/
		// Obtain the necessary configuration for initialize the scanner discovery settings.
		LxnetesPlugin.completePath(LxnetesPlugin.getDefault().getLxNETESDirPreference());
		String toolchainDir = LxnetesPlugin.completePath(LxnetesPlugin.getDefault().getToolchinDirPreference());
		String arch = LxnetesPlugin.getDefault().getArchitecturePreference();
		String target = LxnetesPlugin.getDefault().getTargetPreference();
		String sep = LxnetesPlugin.getDefault().getSeparatorPreference();

		// Initialize make builder configuration.
		IMakeBuilderInfo mbi = MakeCorePlugin.createBuildInfo(MakeCorePlugin.getDefault().getPluginPreferences(), MakeBuilder.BUILDER_ID, true);
		// If a setter throws, the attributes after it in this block are left unset.
		try {
			mbi.setBuildAttribute(IMakeCommonBuildInfo.BUILD_COMMAND, "make"); //$NON-NLS-1$
			mbi.setBuildAttribute(IMakeCommonBuildInfo.BUILD_LOCATION, ""); //$NON-NLS-1$
			mbi.setStopOnError(false);
			mbi.setUseDefaultBuildCmd(true);
			mbi.setAutoBuildEnable(false);
			mbi.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_AUTO, "all"); //$NON-NLS-1$
			mbi.setIncrementalBuildEnable(true);
			mbi.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL, "all"); //$NON-NLS-1$
			mbi.setFullBuildEnable(true);
			mbi.setCleanBuildEnable(true);
			mbi.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_CLEAN, "clean"); //$NON-NLS-1$
			mbi.setAppendEnvironment(true);
			// Same parser order as the errorOutputParser preference set in earlyStartup.
			mbi.setErrorParsers(new String[] {"org.eclipse.cdt.core.GmakeErrorParser", //$NON-NLS-1$
											 "com.pelviza.lxnetes.build.DELRegexErrorParser", //$NON-NLS-1$
											 "org.eclipse.cdt.core.GLDErrorParser", //$NON-NLS-1$
											 "org.eclipse.cdt.core.GASErrorParser"}); //$NON-NLS-1$
			} catch (CoreException ce) {}
		
		MakeCorePlugin.getDefault().getPluginPreferences().setDefault("binaryparser", "org.eclipse.cdt.core.ELF");  //$NON-NLS-1$ //$NON-NLS-2$
		
		// Now create the settings of the scanner discovery extension point.
		IScannerConfigBuilderInfo sbi = MakeCorePlugin.createScannerConfigBuildInfo(MakeCorePlugin.getDefault().getPluginPreferences(), ScannerConfigBuilder.BUILDER_ID, true);
		try {
			// Set the scanner discovery settings.
			sbi.setAutoDiscoveryEnabled(true);
			sbi.setMakeBuilderConsoleParserEnabled(true);
			sbi.setESIProviderCommandEnabled(true);
			sbi.setUseDefaultESIProviderCmd(true);
			// Stored with ${ARCH}, ${SEPARATOR} and ${TARGET} placeholders, unlike the provider
			// command below, which joins the actual preference values.
			sbi.setESIProviderCommand(new Path(toolchainDir + "${ARCH}${SEPARATOR}${TARGET}${SEPARATOR}gcc")); //$NON-NLS-1$
			sbi.setESIProviderArguments("-E -P -v -dD ${plugin_state_location}/${specs_file}"); //$NON-NLS-1$
			sbi.setESIProviderConsoleParserId(MakeCorePlugin.GCC_SPECS_CONSOLE_PARSER_ID);
			sbi.setMakeBuilderConsoleParserId(MakeCorePlugin.GCC_SCANNER_INFO_CONSOLE_PARSER_ID);
			sbi.setSIProblemGenerationEnabled(true);
		} catch(CoreException ce) {}

		// Define the new providers with the new settings.
		IScannerConfigBuilderInfo2 configBuilderInfo = ScannerConfigProfileManager.createScannerConfigBuildInfo2(
				MakeCorePlugin.getDefault().getPluginPreferences(), "", true); //$NON-NLS-1$
		configBuilderInfo.setAutoDiscoveryEnabled(true);
		configBuilderInfo.setProblemReportingEnabled(true);
		// Must match the profile id stored under SCD.selectedProfileId in earlyStartup.
		configBuilderInfo.setSelectedProfileId("com.pelviza.lxnetes.build.GCCStandardMakePerProjectProfile"); //$NON-NLS-1$

		configBuilderInfo.setBuildOutputFileActionEnabled(false);
		configBuilderInfo.setBuildOutputFilePath(""); //$NON-NLS-1$
		configBuilderInfo.setBuildOutputParserEnabled(true);
		
		String id;
		// Provider id under which the specs-file command, arguments and parser flag are stored.
		id = "specsFile";	//$NON-NLS-1$
		// Initialize Specs File data
		configBuilderInfo.setProviderOpenFilePath(id, ""); //$NON-NLS-1$
		// Joined with no separator after toolchainDir, so that path must already end in one. For
		// example, arch "arm", sep "-" and target "linux" end the command in "arm-linux-gcc".
		configBuilderInfo.setProviderRunCommand(id, toolchainDir + arch + sep + target + sep + "gcc"); //$NON-NLS-1$
		configBuilderInfo.setProviderRunArguments(id, "-E -P -v -dD ${plugin_state_location}/${specs_file}"); //$NON-NLS-1$
		configBuilderInfo.setProviderOutputParserEnabled(id, true);
		configBuilderInfo.setProblemReportingEnabled(true);
		try {
			// Set the new data
			configBuilderInfo.save();
		} catch (CoreException ce) {
			LxnetesPlugin.getDefault().getLog().log(ce.getStatus());
		}

		// Set default value for the makefile editor style.
		MakeCorePlugin.getDefault().getPluginPreferences().
				setDefault("org.eclipse.cdt.make.coreeditor_makefile_style", "GNU"); //$NON-NLS-1$ //$NON-NLS-2$

	}
	
	/**
	 * Updates the DEL version shown in the about dialogs based
	 * on the versions of the installed DEL.
	 */
	private void updateDELVersion() {
		Bundle bundle = Platform.getBundle("com.pelviza.lxnetes"); //$NON-NLS-1$

		String aboutMappingsPath = null;
		try {
			aboutMappingsPath = WorkbenchPlugin.getFileDirPath(bundle, ABOUT_MAPPINGS_FILE_NAME);
		} catch (IOException e) {
			// No aboutMappingsPath?  Can't do anything about DEL version.
		}
		// Nothing is updated when about.mappings cannot be located.
		if (aboutMappingsPath == null)
			return;

		File aboutMappingsFile = new File(aboutMappingsPath);
		Properties props = null;
        props = LxnetesPlugin.readPropertiesFile(aboutMappingsFile);
        // Get the DEL version currently shown.
		String delVersionString = (String) props.get("2"); //$NON-NLS-1$
		// Get the version of the installed DEL.
		String version = LxnetesPlugin.getDefault().getDELVersion(aboutMappingsFile.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath());
		// Writes only when the stored version differs or is absent, so an unchanged about.mappings
		// is not rewritten at every startup.
		if (delVersionString == null || !delVersionString.equals(version)) {
			props.put("2", version); //$NON-NLS-1$
	        LxnetesPlugin.writePropertiesFile(props, aboutMappingsFile, COMMENT);			
		}
	}

	/**
	 * Shows the help intro if the workbench is new or upgraded.
	 */
	private void showIntro() {
		Bundle bundle = Platform.getBundle("com.pelviza.lxnetes"); //$NON-NLS-1$
		// Get the version of the bundle.
		Properties props = null;
		try {
			// A missing about.mappings leaves props null, and the version falls back to "0.0.0".
			props = LxnetesPlugin.readPropertiesFile(new File(WorkbenchPlugin.getFileDirPath(bundle, ABOUT_MAPPINGS_FILE_NAME)));
		} catch (IOException e) {}
		String versionString = null;
		if (props != null)
			versionString = (String) props.get("1"); //$NON-NLS-1$
		if (versionString == null)
			versionString = "0.0.0"; //$NON-NLS-1$
		// Pad the version string to the full length.
		if (versionString.length() < 5) {
			// Pads to the five-character form used in flag file names. For example, "1.0" is 3
			// characters, so completeVersion is asked for 2 more.
			versionString = LxnetesPlugin.completeVersion(versionString, 5-versionString.length());
		}
		// Check whether the intro is already shown at startup.
		IPath stateLocation = LxnetesPlugin.getDefault().getStateLocation();
		boolean showIntro = PrefUtil.getAPIPreferenceStore().getBoolean("showIntro"); //$NON-NLS-1$
		// The intro is already set to show at startup, so this only records the flag file for this
		// version and makes no extra showIntro call.
		if (showIntro) {
			// Create the version flag file
			createVersionFile(stateLocation, versionString);
			return;
		} else {
			// Check if it is the first time that show the intro for this version.
			showIntro = true;
			File[] files = stateLocation.toFile().listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String originalName = files[i].getName();
					String name = originalName;
					// Compare the flag file name, padding its version if needed.
					if (name.equals("digiesp_" + versionString)) { //$NON-NLS-1$
						showIntro = false;
						break;
					} else if (name.startsWith("digiesp_")) { //$NON-NLS-1$
						// Passes completeVersion how many characters the flag name falls short of
						// the prefix plus five. For example, "digiesp_1.0" is 11 characters, so
						// diff is 8 + 5 - 11 = 2. Only the padded name is compared, so files saved
						// with a short version still match.
						int diff = ("digiesp_").length()+5-name.length(); //$NON-NLS-1$
						name = LxnetesPlugin.completeVersion(name, diff);
						if (name.equals("digiesp_" + versionString)) { //$NON-NLS-1$
							showIntro = false;
							break;
						}
					}
				}
			}
			// Ends true only when no flag file matched and createVersionFile found none on disk,
			// so the intro is shown once per version.
			if (showIntro)
				showIntro = createVersionFile(stateLocation, versionString);
		}
			
		final IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
		boolean hasIntro = introManager.hasIntro();
		boolean isNewIntroContentAvailable = introManager.isNewContentAvailable();
		// Newly available intro content forces the intro even when this version's flag file
		// already exists.
		if (hasIntro && (showIntro || isNewIntroContentAvailable)) {
			IWorkbench workbench = LxnetesPlugin.getDefault().getWorkbench();
			// Display in UI thread
			workbench.getDisplay().syncExec(new Runnable() {
				public void run() {
					introManager.showIntro(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), false);
				}
			});
		}
	}
	
	/**
	 * Creates the version flag file in the metadata directory.
	 * @param metadataLocation The metadata location.
	 * @param versionString The version string.
	 * @return If the file has been created.
	 */
	private boolean createVersionFile(IPath metadataLocation, String versionString) {
		// Flag file name is "digiesp_" followed by the version, for example "digiesp_1.0.0".
		File installFile = new File(metadataLocation.toFile(), "digiesp_" + versionString); //$NON-NLS-1$
		// Show the help if we have not already shown the intro for this Plugin version.
		if (!installFile.exists()) {
			try {
				installFile.createNewFile();
			} catch (IOException e) {}
			return true;
		}
		return false;
	}

}
