package com.pelviza.lxnetes.ui;

/**
 * 
 * IDs for View, Dialog, and Wizard context sensitive help. Each view must start with
 * the prefix <code>PREFIX</code>.
 * 
 */
public class ILxHelpContextIds {
	// views
	public static final String PREFIX = LxUiPlugin.PLUGIN_ID + "."; //$NON-NLS-1$
	/**
	 * Each ID is the plug-in ID plus a dot plus a suffix, so this one is
	 * "com.pelviza.lxnetes.ui.projects_view". Changing a suffix changes the full ID that the help
	 * system looks up.
	 */
	public static final String LX_PRJ_EXPLORER_VIEW = PREFIX + "projects_view"; //$NON-NLS-1$
	public static final String BUILD_MANAGER_VIEW = PREFIX + "build_manager_view"; //$NON-NLS-1$
	
	// wizards
	public static final String NEW_LX_PRJ_WIZARD = PREFIX + "new_lx_proj_wiz"; //$NON-NLS-1$
	public static final String NEW_LX_APP_PRJ_WIZARD = PREFIX + "new_lx_app_proj_wiz"; //$NON-NLS-1$
	
	// dialogs
	public static final String UPDATE_FLASH_DIALOG = PREFIX + "update_flash_dialog"; //$NON-NLS-1$
	public static final String REMOTE_TARGET_INSP_DIALOG = PREFIX + "remote_target_inspector_dialog"; //$NON-NLS-1$
	public static final String REBOOT_DIALOG = PREFIX + "reboot_dialog"; //$NON-NLS-1$
	
	// views, dialogs, and wizards
	public static final String TARGET_ADMIN_WIZARD = PREFIX + "target_adminis_wizard"; //$NON-NLS-1$	
	public static final String REMOTE_EXPLORER_VIEW = PREFIX + "remote_explorer_view"; //$NON-NLS-1$
	public static final String REGISTER_INSPECTOR_VIEW = PREFIX + "register_inspector_view"; //$NON-NLS-1$	
	public static final String REGISTER_DETAILS_DIALOG = PREFIX + "reg_details_dialog"; //$NON-NLS-1$
	public static final String SERIAL_CONSOLE_VIEW = PREFIX + "serial_console_view"; //$NON-NLS-1$
	public static final String TELNET_CONSOLE_VIEW = PREFIX + "telnet_console_view"; //$NON-NLS-1$
	public static final String REMOTE_CONSOLE_VIEW = PREFIX + "remote_console_view"; //$NON-NLS-1$
	
	// perspectives
	public static final String LXNETES_PERSP = PREFIX + "lxnetes_perspective"; //$NON-NLS-1$
	public static final String TM_PERSP = PREFIX + "target_monitor_perspective";  //$NON-NLS-1$
	
	// Third Party Integration Dialogs
	public static final String DEVICE_NODE_SETTINGS = PREFIX + "device_node_dialog"; //$NON-NLS-1$
	public static final String LINK_SETTINGS = PREFIX + "symbolic_link_dialog"; //$NON-NLS-1$
}
