package com.pelviza.lxnetes.qt;

/**
 * Localize images used in the User Interface.
 * To use them, write:
 *		Image image = LxQtPlugin.getImageDescriptor(LxQtUIImages.int_name).createImage(); 
 */
public class LxQtUIImages {

	/**
	 * Paths are relative to the plug-in root, as LxQtPlugin.getImageDescriptor() expects. Each
	 * constant is prefix, subfolder and file name.
	 */
	private static final String pathPreffix = "icons/full/";
	
	private static final String ETOOL = "etool16/";
	private static final String WIZBAN = "wizban/";
	
	////////////////////////////////////////////////////////////////////////////////
	// ACTIONS
	////////////////////////////////////////////////////////////////////////////////
	
	//ETOOL
	public static final String ETOOL_DEL_QT_APP = pathPreffix + ETOOL + "newDELQt_app.gif";
		
	
	//WIZ BAN
	public static final String WIZ_QT_APP = pathPreffix + WIZBAN + "qt_app_prj_wiz.gif";
}
