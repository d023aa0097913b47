package com.pelviza.lxnetes.managedbuild.ui;

/**
 * List of help context ids for Linux NETES Build tool plugin.
 */
public class ILxMngBuildHelpContextIds {

	/**
	 * Every help context id below is this prefix plus a page suffix, e.g. PREFIX +
	 * "install_prop_page".
	 */
	public static final String PREFIX = "com.pelviza.lxnetes.managedbuild."; //$NON-NLS-1$

	
	/* New Project Wizard Pages */
	public static final String NEW_LX_APP_PRJ_WIZARD	= PREFIX + "new_lx_app_proj_wiz";	
	public static final String NAME_WIZ_PAGE 			= PREFIX + "name_wiz_page";	
	public static final String ENV_CONF_WIZ_PAGE 		= PREFIX + "env_wiz_page";	
	public static final String INSTALL_WIZ_PAGE 		= PREFIX + "install_wiz_page";	
	public static final String PRJTYPE_WIZ_PAGE 		= PREFIX + "prjtype_wiz_page";	

	/* Properties Page */
	public static final String ENV_PROP_PAGE		= PREFIX + "env_prop_page"; //$NON-NLS-1$
	/**
	 * Passed to setHelp by the install property page.
	 */
	public static final String INSTALL_PROP_PAGE	= PREFIX + "install_prop_page"; //$NON-NLS-1$
	
}
