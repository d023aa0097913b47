package com.pelviza.lxnetes.qt;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plugin life cycle
 */
public class LxQtPlugin extends AbstractUIPlugin {

	////////////////////////////////////////////////////////////
	// CONSTANTS
	////////////////////////////////////////////////////////////
	// The plug-in ID
	public static final String PLUGIN_ID = "com.pelviza.lxnetes.qt";

	/* Default Qt versions */
	public static final String DEFAULT_QT_VERSION_NAME = "Qt for Embedded Linux";
	public static final boolean DEFAULT_QT_AUTOSETMKCMD = true;
	public static final boolean DEFAULT_QT_AUTOSETMKSPEC = true;
	public static final int DEFAULT_QTVERSION_COUNT = 1;

	/* OEL include system relative path */
	// DEL 4x
	public static final String DEL4x_INCLUDE_SUBDIRECTORY = "include";
	// DEL 5.0 to 5.2
	public static final String DEL5x_INCLUDE_SUBDIRECTORY = "usr/include";
	// DEL 5.3 to 5.6
	public static final String DEL56_INCLUDE_SUBDIRECTORY = "x-tools/arm-cortex_a8-linux-gnueabi/arm-cortex_a8-linux-gnueabi/sys-root/usr/include";
	// DEL 5.7.x
	public static final String DEL57_INCLUDE_SUBDIRECTORY = "x-tools/arm-cortex_a8-linux-gnueabi/arm-cortex_a8-linux-gnueabi/sysroot/usr/include";

	////////////////////////////////////////////////////////////
	// VARIABLES
	////////////////////////////////////////////////////////////
	// The shared instance
	private static LxQtPlugin plugin;

	// Name of the Qt version managed by this plug-in
	public static String qt_version_name = DEFAULT_QT_VERSION_NAME;

	/**
	 * The constructor
	 */
	public LxQtPlugin() {
		super();
	}

	/**
	 * This method is called upon plug-in activation
	 * 
	 * @param context
	 * @exception Exception
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start() returns, so getDefault() stays null until activation has
		// completed.
		plugin = this;
	}

	/**
	 * This method is called when the plug-in is stopped
	 * 
	 * @param context
	 * @exception Exception
	 */
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return LxQtPlugin
	 */
	public static LxQtPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 * 
	 * @param path -
	 *            the path
	 * @return ImageDescriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Log an error
	 * 
	 * @param errorMsg
	 *            The error message
	 * @param t
	 *            The throwable
	 */
	public static void logError(String errorMsg, Throwable t) {
		// Needs the plug-in to be started, since getDefault() is null before start() and after
		// stop().
		getDefault().getLog().log(
				new Status(Status.ERROR, PLUGIN_ID, Status.ERROR, "Error occurred in the "
						+ PLUGIN_ID + " plug-in. \n" + errorMsg, t));
	}

	/**
	 * Check if the Qt nature is assigned to the project.
	 * 
	 * @param project -
	 *            IProject
	 * @return - true if the nature is assigned to the project, false otherwise
	 */
	public static boolean hasQtNature(IProject project) {
		boolean ok = false;
		try {
			// isOpen() is tested first because hasNature() throws CoreException on a closed
			// project. Any CoreException yields false.
			ok = project.isOpen() && project.hasNature("com.trolltech.qtcppproject.QtNature");
		} catch (CoreException e) {}
		return ok;
	}

	/**
	 * Check if the Qt for OEL nature is assigned to the project.
	 * 
	 * @param project -
	 *            IProject
	 * @return - true if the nature is assigned to the project, false otherwise
	 */
	public static boolean hasLxQtNature(IProject project) {
		boolean ok = false;
		try {
			ok = project.isOpen()
					&& project.hasNature("com.pelviza.lxnetes.qt.lxnetesQtNature");
		} catch (CoreException e) {}
		return ok;
	}
	
	/**
	 * Maps a DEL version string to the include directory relative to the DEL install. Only the
	 * characters at index 0 and 2 are read, so a single-digit "M.m" form is assumed: "4.2" gives
	 * include, "5.1" usr/include, "5.5.6" the sys-root path, "5.7" and "6.0" the sysroot path.
	 */
	public static String getIncludeRelativePath(String version){
		
		String includeRelativePath = DEL57_INCLUDE_SUBDIRECTORY;
		
		// With no version known, fall back to the newest (sysroot) layout.
		if(version == null || version.length() == 0)
			return includeRelativePath;
		
		/* Check for a higher version than 5.7. In this case, ASUME that <sys-root> do not change again. */
		if(version.charAt(0) < '5') 
		{	/* Version is less than 5-> it has to be 4.X version */
			includeRelativePath = DEL4x_INCLUDE_SUBDIRECTORY;
		}
		else if(version.charAt(0) > '5' || (version.length() > 2 && version.charAt(2) >= '7'))
		{	/* If the major version is higher than 5 or the minor version is >=7, use latest version. */
			includeRelativePath = DEL57_INCLUDE_SUBDIRECTORY;
		}
		/* Major version is 5 here */
		else if(version.length() > 2 && version.charAt(2) > '2' && version.charAt(2) < '7')
		{	/* For versions 5.3 and 5.4 use the version that uses <sys-root> relative path. */
			/* Version 5.5.6 uses <sys-root> path too. */
			includeRelativePath = DEL56_INCLUDE_SUBDIRECTORY;
		}
		else 
		{	/* Rest of EL 5 versions: 5.0 to 5.2 ones. */
			includeRelativePath = DEL5x_INCLUDE_SUBDIRECTORY;
		}
		return includeRelativePath;
	}
}
