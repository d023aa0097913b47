package com.pelviza.lxnetes.build.ui;

/**
 * Help Context IDs for the Linux NETES Build Plug-in.
 */
public class ILxBuildHelpContextIds {
	/** 
	 * Unique identifier applied to all help context Ids.
	 */
	public static final String  PREFIX = "com.pelviza.lxnetes.build."; //$NON-NLS-1$
	
	/**
     * help context ID for the linux NETES build manager view.
     */
	public static final String BUILD_MANAGER_VIEW = PREFIX
	+ "build_manager_view"; //$NON-NLS-1$
	
	/**
     * help context ID for the new Linux NETES Project wizard.
     */
	public static final String NEW_LX_PRJ_WIZARD = PREFIX
	+ "new_lx_proj_wiz"; //$NON-NLS-1$	
	
	/**
     * help context ID for the NFS-root/TFTP wizard page.
     */
	public static final String NFSROOT_WIZARD_PAGE = PREFIX
	+ "nfsroot_tftp_wiz_page"; //$NON-NLS-1$
	
	/**
     * help context ID the DigiEL property page.
     */
	public static final String DIGIEL_PROP_PAGE = PREFIX
	+ "digiel_prop_page"; //$NON-NLS-1$
	
	/**
     * help context ID the NFS-root/TFTP property page.
     */
	public static final String NFSROOT_TFTP_PROP_PAGE = PREFIX
	+ "nfsroot_tftp_prop_page"; //$NON-NLS-1$
}
