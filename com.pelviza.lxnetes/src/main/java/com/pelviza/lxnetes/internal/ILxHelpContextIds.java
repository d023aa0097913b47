package com.pelviza.lxnetes.internal;

/**
 * Holds the id strings specific of this plugin for all WebHelp context identifiers.  
 */
public interface ILxHelpContextIds {

	/**
	 * Prefix to all WebHelp context identifiers.
	 */
	public static final String PREFIX = "com.pelviza.lxnetes."; //$NON-NLS-1$

	// Preference pages
	public static final String DIGIEL_CONF_PREF = PREFIX + "digiel_preferences"; //$NON-NLS-1$
	/**
	 * Each id is PREFIX plus a page or tab name, so changing PREFIX renames every help context id
	 * at once.
	 */
	public static final String NFSROOT_TFTP_CONF_PREF = PREFIX + "nfsroot_tftp_preferences"; //$NON-NLS-1$

	//RemoteConfiguration LxNETES
	public static final String LX_GENERAL_TAB = PREFIX + "general_tab";
	public static final String LX_TRANSFER_TAB = PREFIX + "transfer_tab";
	public static final String LX_HARDWARE_TAB = PREFIX + "hardware_tab";


}
