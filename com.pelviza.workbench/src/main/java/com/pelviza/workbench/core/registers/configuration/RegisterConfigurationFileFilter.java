package com.pelviza.workbench.core.registers.configuration;

import com.pelviza.workbench.WorkbenchPlugin;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/*
 * The regular expression corresponds to the file names for the 
 * various register configurations that are available for use.
 * 
 */

public class RegisterConfigurationFileFilter implements FilenameFilter {
	
	/**
	 * Accepts "reg" in any case with one or more g's, then an underscore, then letters or digits,
	 * and anything that ends in "xml". "Reg_abc1.xml" matches, and because matches() is used the
	 * whole name must fit.
	 */
	private static final Pattern p = Pattern.compile("[rR][eE][gG]+_[a-zA-Z0-9]+.*xml");
	/**
	 * One Matcher is shared by every filter instance and is reset for each name.
	 */
	private static final Matcher m = p.matcher("");
	private static final String FORMAT_CUSTOM = "custom.xml";
	
	/**
	 * Gets a list of CPU configuration files inside of the
	 * CPU register directory.
	 * 
	 * @return a List of the <code>File</code> objects associated
	 * with the register configurations.
	 */
	public static List<File> getCPUConfigurationFiles(){
		return (RegisterConfigurationFileFilter.getConfigurationFiles(WorkbenchPlugin.CPU_REG_DIR));
	}
	
	/**
	 * Gets a list of Module configuration files inside of the
	 * module register directory.
	 * 
	 * @return a List of the <code>File</code> objects associated
	 * with the register configurations.
	 */
	public static List<File> getModuleConfigurationFiles(){
		return (RegisterConfigurationFileFilter.getConfigurationFiles(WorkbenchPlugin.MODULE_REG_DIR));
	}
	
	/**
	 * Gets a list of Board configuration files inside of the
	 * board register directory.
	 * 
	 * @return a List of the <code>File</code> objects associated
	 * with the register configurations.
	 */
	public static List<File> getBoardConfigurationFiles(){
		return (RegisterConfigurationFileFilter.getConfigurationFiles(WorkbenchPlugin.BOARD_REG_DIR));
	}
	
	/**
	 * Gets a list of configuration files contained within
	 * a filter specified directory.
	 * 
	 * @param dirPath the directory to look for the configuration files in.
	 * 
	 * @return the list of configuration files. Returns an empty list if no 
	 * files could be found or the directory is not found.
	 */
	public static List<File> getConfigurationFiles(String dirPath){
		File confDir = new File(dirPath);
		// A missing directory opens an error dialog, which needs the SWT display, and then the
		// empty list is returned.
		if(confDir.exists()){
			File[] children = confDir.listFiles(new RegisterConfigurationFileFilter());
			// listFiles returns null when the path is not a directory or cannot be read. That case
			// returns the empty list without a dialog.
			if(children != null){
				// Arrays.asList gives a fixed-size list, in listFiles order, which is unspecified.
				return Arrays.asList(children);
			}
		}else{
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", "Acme Toolkit path does not exist:  "+dirPath +
					"\nThe Acme Toolkit may not be installed properly");
		}
		return new ArrayList<File>(0);
	}
	
	/**
	 * This method performs a match on the name of the filename to accept only
	 * file thats contain the register configurations.
	 *  
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
	 */
	public boolean accept(File file, String name){
		m.reset(name);
		return m.matches();
	}
}
