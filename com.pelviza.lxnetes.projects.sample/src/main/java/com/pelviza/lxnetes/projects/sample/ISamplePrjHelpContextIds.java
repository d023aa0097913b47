/*
 * Holds help context ids, each formed by appending a suffix to the plug-in id prefix.
 */
package com.pelviza.lxnetes.projects.sample;

public class ISamplePrjHelpContextIds {
	
	public static final String PREFIX = "com.pelviza.lxnetes.projects.sample."; //$NON-NLS-1$

	//Wizards
	public static final String NEW_LX_APP_PRJ_WIZARD = PREFIX + "new_sample_app_proj_wiz"; //$NON-NLS-1$
	
}
