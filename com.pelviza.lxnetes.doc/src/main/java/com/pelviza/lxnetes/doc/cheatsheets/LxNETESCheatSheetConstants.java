package com.pelviza.lxnetes.doc.cheatsheets;

/**
 * A class to store some constants used by the Cheat Sheets.
 * 
 */
public class LxNETESCheatSheetConstants {

	// ID for LxNETES cheat sheet PLUGIN
	public static final String LxNETES_CHEAT_SHEET_PLUGIN_ID = "com.pelviza.lxnetes.cheatsheets";
		
	/**
	 * Cheat sheet IDs append a suffix to the plugin ID, e.g.
	 * "com.pelviza.lxnetes.cheatsheets.gettingstarted"; they must match the IDs the cheat sheets are
	 * registered under.
	 */
	public static final String GETTING_STARTED_ID = LxNETES_CHEAT_SHEET_PLUGIN_ID + ".gettingstarted";
	public static final String CREATING_LX_PROJECT_ID = LxNETES_CHEAT_SHEET_PLUGIN_ID + ".lxnetesPrj";
	public static final String CREATING_LX_APP_ID = LxNETES_CHEAT_SHEET_PLUGIN_ID + ".lxnetesApp";
	public static final String DEBUGGING_LX_APP_ID = LxNETES_CHEAT_SHEET_PLUGIN_ID + ".debuggingLxnetesApp";
	public static final String USING_TM_PERSP_ID = LxNETES_CHEAT_SHEET_PLUGIN_ID + ".usingTMPersp";
	/**
	 * Not derived from the plugin ID, so renaming the plugin ID leaves this one unchanged.
	 */
	public static final String UPDATING_FLASH_ID = "com.pelviza.lxnetes.doc.updatingFlash";
	
	// ID of the C Perspective of the workbench
	public static final String C_PERSPECTIVE_ID = "org.eclipse.cdt.ui.CPerspective";
	
	// ID of the Digi EL perspective
	public static final String LxNETES_PERSPECTIVE_ID = "com.pelviza.lxnetes.perspectives.lxnetesPerspective";
	
	// ID of the Debug perspective
	public static final String DEBUG_PERSPECTIVE_ID = "org.eclipse.debug.ui.DebugPerspective";
	
	// ID of the Target Manager perspective
	public static final String TM_PERSPECTIVE_ID = "com.pelviza.lxnetes.perspectives.monitorPerspective";
	
	// ID of the LxNETES Main preference page
	public static final String LX_MAIN_PREFERENCE_ID = "com.pelviza.lxnetes.preferences.MainPreference";
	
	// ID of the LxNETES Tftp Server preference page (nfs root)
	public static final String LX_NFSROOT_PREFERENCE_ID = "com.pelviza.lxnetes.preferences.NFSRootTFTPPreference";
	
	// ID of the Remote Console preference page
	public static final String LX_REMOTE_CONSOLE_PREFERENCE_ID = "com.pelviza.workbench.preferences.RemoteConsolePreferencePage";
	
	// ID of the Terminal view preference page
	public static final String TERMINAL_VIEW_PREFERENCE_ID = "org.eclipse.tm.terminal.TerminalGeneralPreferencePage";
}
