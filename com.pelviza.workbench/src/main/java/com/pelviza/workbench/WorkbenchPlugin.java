package com.pelviza.workbench;

import com.pelviza.workbench.core.errorParser.ErrorParserManager;
import com.pelviza.workbench.ui.preferences.IDigiServerPreferencePage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Eclipse UI plug-in activator; the shared instance is only set between start() and stop(), and
 * the static log and resource helpers reach it through getDefault().
 */
public class WorkbenchPlugin extends AbstractUIPlugin {
	
	//CONSTANTS
	public final static String PLUGIN_ID = "com.pelviza.workbench";
	public final static String DATA_PLUGIN_ID = "com.pelviza.workbench.data";
	public final static String TOOLS_PLUGIN_ID = "com.pelviza.workbench.tool";
	public final static String DIGI_SUPPORT_PAGE = "com.pelviza.workbench.digi_support_page";
	
	// File paths
	public static String RESOURCES_DIR; 
	public static String DEVICES_DIR;  
	public static String REG_RESOURCES_DIR; 
	public static String CPU_REG_DIR; 
	public static String MODULE_REG_DIR; 
	public static String BOARD_REG_DIR; 
	
	// Regex constants
	public static final String IP_FORMAT = 
		"(?:(?:[0-1]?[0-9])?[0-9]|2[0-4][0-9]|25[0-5])\\.(?:(?:[0-1]?[0-9])?[0-9]|2[0-4][0-9]|25[0-5])\\." +
		"(?:(?:[0-1]?[0-9])?[0-9]|2[0-4][0-9]|25[0-5])\\.(?:(?:[0-1]?[0-9])?[0-9]|2[0-4][0-9]|25[0-5])";
	/**
	 * Six colon-separated pairs of hex digits, for example "0A:1B:2C:3D:4E:5F". Hyphen separators
	 * do not match.
	 */
	public static final String MAC_FORMAT =  "([\\da-fA-F]{2}:){5}[\\da-fA-F]{2}";	
	/**
	 * Exactly fifteen decimal digits when used with matches(). It has no anchors, so find() would
	 * accept longer digit runs.
	 */
	public static final String IMEI_FORMAT = "[\\d]{15}";	
	
	// Server.list file
	public static final String SERVER_LIST_FILE = "server.list";        // Default server list read by the app.
	public static final String CUSTOM_SERVER_LIST_FILE = "custom_server.list";  // Servers added by the user (and retrieved from app to be stored again)
	
	//Preferences keys
	public static final String P_IDIGI_IP_SELECTION = "IDIGISERVER_IP_SELECTION";
	/**
	 * The IP address and host name are kept separately. P_IDIGI_IP_SELECTION decides which one
	 * getConfiguredIDigiServer returns.
	 */
	public static final String P_IDIGI_IP_ADDR = "IDIGISERVER_IP_ADDR";
	public static final String P_IDIGI_HOST_NAME = "IDIGISERVER_HOST_NAME";
	public static final String P_IDIGI_LOGIN = "IDIGISERVER_LOGIN";
	/**
	 * Login and password are read and written through secure storage, not this preference store,
	 * except as a fallback.
	 */
	public static final String P_IDIGI_PASSWORD = "IDIGISERVER_PASSWORD";
	public static final String P_IDIGI_TIMEOUT_SELECTION = "IDIGISERVER_TIMEOUT_SELECTION";
	public static final String P_IDIGI_TIMEOUT = "IDIGISERVER_TIMEOUT";
	public static final String P_IDIGI_USE_INTERNAL_BROWSER = "IDIGISERVER_USE_INTERNAL_BROWSER";
	public static final String P_IDIGI_VENDOR_ID = "IDIGISERVER_VENDOR_ID";
	
	//Preferences values
	public static final boolean DEFAULT_IDIGI_IP_SELECTION = false;
	public static final String DEFAULT_IDIGI_IP_ADDR = "";
	public static final String DEFAULT_IDIGI_HOST_NAME = "developer.idigi.com";
	public static final String DEFAULT_IDIGI_LOGIN = "";
	public static final String DEFAULT_IDIGI_PASSWORD = "";
	public static final boolean DEFAULT_IDIGI_TIMEOUT_SELECTION = false;
	public static final String DEFAULT_IDIGI_TIMEOUT ="";
	public static final boolean DEFAULT_IDIGI_USE_INTERNAL_BROWSER = false;
	
	// Secure storage preferences context
	private static final String PREFERENCES_CONTEXT = "/com.pelviza.workbench.iDigiServer.auth";
	
	// File transfer timeout, depending on working / data speed
	private static final double TRANSFER_TIMEOUT_FACTOR = 0.67;  // Time in seconds per 1000 bytes
	/**
	 * With the 0.67 factor, this cap is reached at about 894030 bytes. Larger transfers all get
	 * 600 seconds.
	 */
	private static final int TRANSFER_MAX_TIMEOUT = 600;  //Max. Time in seconds to trigger time out while transferring
	/**
	 * With the 0.67 factor, transfers below about 28359 bytes all get this minimum.
	 */
	private static final int TRANSFER_MIN_TIMEOUT = 20;  //Min. Time in seconds to trigger time out while transferring
	
	// Working directory
	public static final String TEMP_DIR_NAME = "temp";
	
	// Tool paths
	public static String SET_SERIAL_PARAMS;
	
	//ATTRIBUTES
	private static WorkbenchPlugin plugin; 
	
	/**
	 * Workbench resource bundle.
	 */
	private static ResourceBundle resourceBundle;
	
	/**
	 * Workbench error parser manager to start managing error parsers.
	 */
	private static ErrorParserManager errorParserManager;
	
	/*
	 * Static block to find the different paths that are defined in the plug-ins.
	 */
	static {
		// Initialize data paths.
		Bundle bundle = Platform.getBundle(DATA_PLUGIN_ID);
		// Runs once, when the class is loaded. A missing bundle or folder leaves the matching path
		// null instead of failing, so callers must check these fields for null.
		try {
			RESOURCES_DIR = getFileDirPath(bundle, "Digi/resources");
			DEVICES_DIR = getFileDirPath(bundle, "Digi/resources/devices");
			REG_RESOURCES_DIR = getFileDirPath(bundle, "Digi/resources/reg");
			CPU_REG_DIR = getFileDirPath(bundle, "Digi/resources/reg/cpus");
			MODULE_REG_DIR = getFileDirPath(bundle, "Digi/resources/reg/modules");
			BOARD_REG_DIR = getFileDirPath(bundle, "Digi/resources/reg/baseboards");
		} catch (IOException exc) {
			Platform.getLog(bundle).log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, 
					"Finding paths in " + DATA_PLUGIN_ID, exc));
		}
		
		//Initialize tool paths.
		if (isLinux()) {
			// The setserial tool path is resolved only on Linux; on other systems
			// SET_SERIAL_PARAMS stays null.
			bundle = Platform.getBundle(TOOLS_PLUGIN_ID);
			try {
				SET_SERIAL_PARAMS = getFileDirPath(bundle, "os/linux/x86/setserial_params");
			} catch (IOException exc) {
				Platform.getLog(bundle).log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, 
						"Finding paths in " + TOOLS_PLUGIN_ID, exc));
			}
		}
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The instance is published only after super.start has completed.
		plugin = this;
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		// Once this is null, getDefault() returns null, so logError, log, logWarning and
		// getResourceString must not run after stop.
		plugin = null;
		// Shutdown error parser manager.
		if (errorParserManager != null)
			errorParserManager.shutdown();
		resourceBundle = null;
		super.stop(context);
	}
	
	/**
	 * Return the shared Workbench instance.
	 * @return The shared instance of WorkbenchPlugin.
	 */
	public static WorkbenchPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Return if the current OS is Windows.
	 * @return {@code true} if the OS is Windows, {@code false} otherwise.
	 */
	public static boolean isWindows() {
		// Matching is done on the upper-cased os.name and is case-insensitive. For example,
		// "Windows 10" matches.
		if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1)
			return true;
		return false;
	}
	
	/**
	 * Return if the current OS is Linux.
	 * @return {@code true} if the OS is Linux, {@code false} otherwise.
	 */
	public static boolean isLinux() {
		if (System.getProperty("os.name").toUpperCase().indexOf("LINUX") != -1)
			return true;
		return false;
	}
	
	/**
	 * Return if the current OS is MacOS.
	 * @return {@code true} if the OS is MacOS, {@code false} otherwise.
	 */
	public static boolean isMACOS() {
		// A value such as "Mac OS X" matches because "MAC OS" is a substring of the upper-cased
		// name.
		if (System.getProperty("os.name").toUpperCase().indexOf("MAC OS") != -1)
			return true;
		return false;
	}
	
	/**
	 * Returns the display associated with the current thread. If there is none, 
	 * returns the default display.
	 * 
	 * @return The current display if you are inside a thread that has a Display 
	 * 		object, or the default display otherwise.
	 * @see Display#getCurrent()
	 * @see Display#getDefault()
	 */
	public static Display getStandardDisplay() {
		// Display.getCurrent() is null off the UI thread, so this falls back to the default
		// display.
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		return display;
	}
	
	/**
	 * Returns the Workbench error parser manager to start managing error parsers.
	 * 
	 * @return The Workbench error parser manager.
	 * 
	 * @see ErrorParserManager
	 */
	public static ErrorParserManager getErrorParserManager() {
		// Created lazily on first request and kept until stop.
		if (errorParserManager == null)
			errorParserManager = new ErrorParserManager();
		return errorParserManager;
	}
	
	/**
	 * Returns the resource associated with the provided key.
	 * 
	 * @param key Key associated with the wanted resource.
	 * 
	 * @return String object containing the resource.
	 */
	public static String getResourceString(String key) {
		// Requires the plug-in to be started, because getDefault() is dereferenced here.
		ResourceBundle bundle = WorkbenchPlugin.getDefault().getResourceBundle();
		try {
			// A missing bundle or a missing key gives back the key itself, so callers always get a
			// non-null string for a non-null key.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
	
	/**
	 * Return the plugin resource bundle. Returns {@code null} if none.
	 * @return The plugin resource bundle. {@code null} if none.
	 */
	public ResourceBundle getResourceBundle() {
		try {
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle(this.getClass().getName());
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		return resourceBundle;
	}
	
	/**
	 * An image descriptor for the image file at the given plug-in relative path.
	 * 
	 * @param path the path to image file.
	 * 
	 * @return the {@link ImageDescriptor} associated with the provided path, or 
	 * 		{@code null} if an image could not be found.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	 * Get the full path of the given file contained in the provided plugin bundle. 
	 * 
	 * @param bundle	 The reference of the plugin which has the file that we want 
	 * 					 to obtain the path.
	 * @param relativePath The relative path of the file to find.
	 * 
	 * @return The full path of the file, {@code null} if the bundle is 
	 * 		{@code null} or the file could not be found.
	 * 
	 * @throws IOException If a problem occurs while converting the file URL.
	 * @see FileLocator#find(Bundle, IPath, Map)
	 * @see FileLocator#toFileURL(URL)
	 * @see URL#getFile()
	 */
	public static String getFileDirPath(Bundle bundle, String relativePath) throws IOException {
		String path = null;
		
		// A null bundle or a resource not found both return null. Only URL conversion failures
		// throw.
		if (bundle == null) return path;
		
		Path resourcePath = new Path(relativePath);
		URL fileURL = FileLocator.find(bundle, resourcePath, null);
		if (fileURL == null)
			return path; // Resource was not found. return null path.
		
		// Resolves the bundle URL to a local file URL, so getFile() yields a file-system path.
		URL localURL = FileLocator.toFileURL(fileURL);
		path = localURL.getFile();
		return path;
	}
	
	/**
	 * Returns the unique project name for the given base project name. If the
	 * name is not unique for the workspaces locations and/or contexts, a suffix
	 * will be added to the base name. The suffix is '-' followed by consecutive 
	 * numbers until the name is unique. 
	 * 
	 * <p>For example: the unique names will be 'Project', 'Project-1', 'Project-2', 
	 * 'Project-N', etc.</p>
	 * 
	 * @param baseName The project name.
	 * 
	 * @return The unique project name.
	 * 
	 * @see IProject
	 * @see IWorkspace
	 * @see IWorkspaceRoot#getProject(String)
	 */
	public static String getUniqueProjectName(String baseName) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		String name = baseName;
		int counter = 0;
		// Both an existing workspace project and a plain folder of that name under the workspace
		// location force a suffix. The counter is 1 on the first retry, so names run baseName,
		// baseName-1, baseName-2.
		for (IProject project = root.getProject(name); project.exists()
				|| root.getLocation().append(name).toFile().exists(); 
				name = baseName + "-" + counter, project = root.getProject(name)) {
			counter++;
		}
		return name;
	}
	
	/**
	 * Returns the provided path with the system file separator at the end of the 
	 * string ('/' if the system property is not defined). If the last character 
	 * is already there, it just returns the initial path.
	 * 
	 * @param path The path to be completed.
	 * 
	 * @return The completed path.
	 * 
	 * @see System#getProperty(String, String)
	 */
	public static String completePath(String path) {
		String separator = System.getProperty("file.separator", "/");
		// Null and empty paths are returned unchanged, so no lone separator is produced. For
		// example, "dir" becomes "dir/" with a '/' separator.
		if (path != null && path.length() > 0) {
			/* If the last character is a separator, then return the path
			 * without change.*/
			if (path.endsWith(separator)) 
				return path;
			else
				return path + separator;
		}
		return path;
	}
	
	/**
	 * Returns the provided path without the system file separator at the end of 
	 * the string ('/' if the system property is not defined). If there's no 
	 * separator character at the end, it just returns the initial path.
	 * 
	 * @param path The path to be trimmed.
	 * 
	 * @return The path without the separator character at the end.
	 * 
	 * @see System#getProperty(String, String)
	 * @see #completePath(String)
	 */
	public static String removeSlash(String path) {
		String separator = System.getProperty("file.separator", "/");
		if (path != null && path.length() > 0) {
			// If the last character is a separator, then remove it.
			if (path.endsWith(separator)) 
				return path.substring(0, path.lastIndexOf(separator));
		}
		return path;
	}
	 /**
	  * Returns the provided path formatted to be used in a Remote device: the 
	  * trailing system file separator is removed and a leading one is added if 
	  * missing.
	  *  
	  * @param path The path to be formatted.
	  * 
	  * @return The formatted path.
	  * 
	  * @see System#getProperty(String, String)
	  * @see #removeSlash(String)
	  */
	public static String formatRemotePath(String path) {
		String separator = "/";
		path = removeSlash(path);
		if (path.endsWith(separator))
			path = path.substring(0, path.length() - 1);
		// Remote paths always use '/', whatever the local OS. A
		// null path throws. An empty path becomes just the separator.
		if (!path.startsWith(separator)) {
			path = separator + path;	
		}
		return path;
	}
	
	/**
	 * Add a warning to the plug-in Log file.
	 * 
	 * @param warningMsg The warning message to add to the log file.
	 * @param t   The warning trace.
	 * 
	 * @see Status
	 * @see ILog#log(IStatus)
	 */
	public static void logWarning(String warningMsg, Throwable t) {
		// The throwable goes into the Status only. buildMessage gets null, so the stack trace is
		// not repeated in the text.
		final IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, IStatus.OK, 
				buildMessage("A warning", warningMsg, null), t);
		getDefault().getLog().log(status);
	}
	
	/**
	 * Add an error to the plug-in Log file.
	 * 
	 * @param errorMsg The error message to add to the log file.
	 * @param t   	 The error trace.
	 * 
	 * @see Status
	 * @see ILog#log(IStatus)
	 */
	public static void logError(String errorMsg, Throwable t) {
		// Unlike log and logWarning, this uses IStatus.ERROR as the status code and builds its
		// text inline.
		final IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, 
				"Error occurred in the " + PLUGIN_ID + " plug-in. \n" + errorMsg, t);
		getDefault().getLog().log(status);
	}
	
	/**
	 * Adds an error to the plugin log file.
	 * 
	 * @param msg The message to be written in the log file.
	 * @param t The throwable.
	 * 
	 * @see #buildMessage(String, String, Throwable)
	 * @see ILog
	 * @see IStatus
	 * @see Status
	 * @see Throwable
	 */
	public static void log(String msg, Throwable t) {
		final IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, 
				buildMessage("An error", msg, null), t);
		getDefault().getLog().log(status);
	}
	
	/**
	 * Returns the information of the given error message, severity and throwable.
	 * <p>It will always start indicating the severity occurred in a plugin and in 
	 * the next row the error message. If a throwable is given and is not null, it 
	 * will add also the trace of the error.</p>
	 * 
	 * @param severity The severity of the error.
	 * @param msg	 The information about the error.
	 * @param t		 The throwable (can be null).
	 * 
	 * @return The information of the given error message and throwable.
	 * 
	 * @see StringBuffer
	 * @see PrintWriter
	 * @see StringWriter
	 * @see Throwable#printStackTrace(PrintWriter pw)
	 * @see StringBuffer#toString()
	 * @see ILog
	 * @see IStatus
	 * @see Status
	 * @see Throwable
	 */	
	private static String buildMessage(String severity, String msg, Throwable t) {
		// Builds a header line naming the severity and plug-in, then the message, then, if a
		// throwable is given, its toString and full stack trace.
		StringBuffer out = new StringBuffer();
		out.append(severity);
		out.append(" occurred in the " + PLUGIN_ID + " plug-in. \n");
		if (msg != null)
			out.append(msg + " \n");
		if (t != null) {
			out.append(t.toString());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			out.append(sw.getBuffer().toString());
		}
		return out.toString();
	}
	
	public boolean showiDigiPreferences() {
		
		PreferenceManager mgr = new PreferenceManager();
		IPreferencePage page = new IDigiServerPreferencePage();
		page.setTitle("iDigi Configuration");
		
		// The id "1" must match the one passed to setSelectedNode.
		IPreferenceNode node = new PreferenceNode("1", page);
		mgr.addToRoot(node);
		
		Display display = getStandardDisplay();
		// This may be null when no shell is active. The dialog then opens without a parent.
		Shell shell = display.getActiveShell();
		
		PreferenceDialog dialog = new PreferenceDialog(shell, mgr);
		dialog.setSelectedNode("1");
		dialog.create();
		int returnCode = dialog.open();
		
		// Cancel and closing the window both return false. Only OK returns true.
		if(returnCode == Window.OK)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the default IP selection preference for the iDigi Server.  This can 
	 * either be an IP Address or a host name.
	 * 
	 * @return an {@code boolean} value representing a saved IP selection or host 
	 * name selection.
	 * <ul><li>{@code true} if user picked an IP Address</li>
	 * <li>{@code false} if user picked a host name.</li></ul>
	 * The default value is {@code false}.
	 */
	public boolean getDefaultIDigiIPSelectionPreference() {
		return getPreferenceStore().getDefaultBoolean(P_IDIGI_IP_SELECTION);
	}
	
	/**
	 * Returns the saved IP selection preference for the iDigi Server.  This can 
	 * either be an IP Address or a host name.
	 * 
	 * @return an {@code boolean} value representing a saved IP selection or host 
	 * name selection.
	 * <ul><li>{@code true} if user picked an IP Address</li>
	 * <li>{@code false} if user picked a host name.</li></ul>
	 * The default value is {@code false}.
	 * 
	 * @see #getDefaultIDigiIPSelectionPreference()
	 */
	public boolean getIDigiIPSelectionPreference() {
		return getPreferenceStore().getBoolean(P_IDIGI_IP_SELECTION);
	}	
	
	/**
	 * Sets the correct IP selection preference for the iDigi Server.
	 * 
	 * @param IPSelection boolean with user's IP selection or host name selection.
	 * <ul><li>{@code true} if user picked an IP Address</li>
	 * <li>{@code false} if user picked a host name.</li></ul>
	 * 
	 * @see #getIDigiIPSelectionPreference()
	 * @see #getIDigiIPPreference()
	 */
	public void setIDigiIPSelectionPreference(boolean IPSelection) {
		IPreferenceStore store = getPreferenceStore();
		store.setValue(P_IDIGI_IP_SELECTION, IPSelection);
	}

	/**
	 * Returns the default IP address for the iDigi Server.
	 * 
	 * @return a {@code String} representing the default IP address of the iDigi 
	 * 		Server. The default value is an empty string.
	 */
	public String getDefaultIDigiIPPreference() {
		return getPreferenceStore().getDefaultString(P_IDIGI_IP_ADDR);
	}
	
	/**
	 * Returns the saved IP address for the iDigi Server.
	 * 
	 * @return a {@code String} representing a saved IP address.
	 */
	public String getIDigiIPPreference() {
		return getPreferenceStore().getString(P_IDIGI_IP_ADDR);
	}
	
	/**
	 * Saves the correct IP address for the iDigi Server.
	 * 
	 * @param IP The {@code String} representing user's entered IP address.
	 *  
	 * @see #getIDigiIPPreference()
	 */
	public void setIDigiIPPreference(String IP) {
		getPreferenceStore().setValue(P_IDIGI_IP_ADDR, IP);
	}

	/**
	 * Returns the default host name for the iDigi Server.
	 * 
	 * @return a {@code String} representing the default host name of the iDigi 
	 * 		Server. The default value is {@link #DEFAULT_IDIGI_HOST_NAME}.
	 */
	public String getDefaultIDigiHostNamePreference() {
		return getPreferenceStore().getDefaultString(P_IDIGI_HOST_NAME);
	}
		
	/**
	 * Returns the saved host name for the iDigi Server.
	 * 
	 * @return a {@code String} representing a saved host name.
	 */
	public String getIDigiHostNamePreference() {
		return getPreferenceStore().getString(P_IDIGI_HOST_NAME);
	}
	
	/**
	 * Saves the correct host name for the iDigi Server.
	 * 
	 * @param hostName The {@code String} representing user's entered host name.
	 *  
	 * @see #getIDigiHostNamePreference()
	 */
	public void setIDigiHostNamePreference(String hostName) {
		getPreferenceStore().setValue(P_IDIGI_HOST_NAME, hostName);
	}

	/**
	 * Returns the iDigi servers hosts list read from the "server.list" file. If the list cannot be
	 * read, then returns an empty string.
	 * 
	 * <p>The format of the string is the server names separated by '**'.</p>
	 * 
	 * @return a string with the servers list.
	 */
	public String getDefaultIDigiServersListPreference() {
		try {
			// An empty path resolves to the bundle root, so both list files live in the plug-in's
			// own install folder.
			URL fileURL = FileLocator.find(getBundle(), new Path(""), null);
			String path = FileLocator.toFileURL(fileURL).getFile();
			// Both not-found and I/O failures yield "", so callers cannot tell a missing file from
			// an empty one.
			return readServerListFile(path + "/" + SERVER_LIST_FILE);
		} catch (FileNotFoundException e) {
			return "";
		} catch (IOException e) {
			return "";
		}
	}
	
	/**
	 * Returns both the default list of servers, and the custom made servers
	 * added by the user.
	 * 
	 * @return a string with the servers list.
	 */
	public String getIDigiServersListPreference() {
		String defaultServers = getDefaultIDigiServersListPreference();
		// The separator keeps the last default server from running into the first custom one. An
		// empty default list becomes just "**", so the combined string then starts with an empty
		// entry.
		if (!defaultServers.endsWith("**"))
			defaultServers += "**";
		String customServers = "";
		try {
			URL fileURL = FileLocator.find(getBundle(), new Path(""), null);
			String path = FileLocator.toFileURL(fileURL).getFile();
			customServers = readServerListFile(path + "/" + CUSTOM_SERVER_LIST_FILE);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return (defaultServers + customServers);
	}

	/**
	 * Returns the correct iDigi Server IP address or host name according to the 
	 * user choice (IP address or host name).
	 * 
	 * @return a {@code String} representing the iDigi Server IP address or host name.
	 */
	public String getConfiguredIDigiServer() {
		// True means the IP address entry is used. False, the default, means the host name.
		if(getPreferenceStore().getBoolean(P_IDIGI_IP_SELECTION)) 
			return getIDigiIPPreference();
		return getIDigiHostNamePreference();
	}
	
	/**
	 * Saves the given iDigi Server hosts list to the custom servers file.
	 * 
	 * <p>The servers in the list are separated by '**'.</p>
	 * 
	 * @param hostsList the servers list.
	 */
	public void setIDigiServersListPreference(String hostsList) { 
		// I/O failures are logged, not thrown, so a failed save gives the caller no signal.
		try {
			URL fileURL = FileLocator.find(getBundle(), new Path(""), null);
			String path = FileLocator.toFileURL(fileURL).getFile();
			writeServerListToFile(hostsList, path + "/" + CUSTOM_SERVER_LIST_FILE);
		} catch (IOException e) {
			logError(e.getMessage(), e);
		}
	}
	
	/**
	 * Adds a host name to the servers list.
	 * 
	 * @param hostName The host name to add.
	 */
	public void addIDigiServerToList(String hostName) {
		try {
			URL fileURL = FileLocator.find(getBundle(), new Path(""), null);
			String path = FileLocator.toFileURL(fileURL).getFile();
			addServerToFile(hostName, path + "/" + CUSTOM_SERVER_LIST_FILE);
		} catch (IOException e) {
			logError(e.getMessage(), e);
		}
	}
	
	/**
	 * Reads the given server list file and formats the server names.
	 * 
	 * @param path the server list file path.
	 * 
	 * @return a formatted string (x**y**z**) with the read servers.
	 * 
	 * @throws IOException If an error occurs while reading from the store server file.
	 * @throws FileNotFoundException If the store server file was not found.
	 */
	private String readServerListFile(String path) throws FileNotFoundException, IOException {
		// In case the path is empty or null return empty string
		if(path == null || path.length() == 0) 
			return "";
		File file = new File(path);
		if(!file.exists() || !file.isFile()) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		FileReader frStore = new FileReader(file);
        BufferedReader brStore = new BufferedReader (frStore);
        try {
        String line;
        while((line = brStore.readLine()) != null) {
        	// Every line gets "**", blank lines included, so a non-empty result always ends with
        	// the separator. For example, lines x, y, z give "x**y**z**".
        	buffer.append(line + "**");
        }
        } finally {
        frStore.close();
        brStore.close();
        }
        return buffer.toString();
	}
	
	/**
	 * Adds the given host name to the stored list.
	 * 
	 * @param server The host name to add to the file.
	 * @param path The server list file path.
	 * 
 	 * @throws IOException If an error occurs while writing to the store server file.
	 */
	private void addServerToFile(String server, String path) throws IOException {
		// Null or empty inputs are ignored silently, so an empty host name is never written.
		if(path == null || server == null || path.length() == 0 || server.length() == 0) 
			return;
		File file = new File(path);
		if(!file.exists() || !file.isFile()) {
			file.createNewFile();
		}
		if(!file.exists())
			return;
		// The true flag opens the file in append mode, so each call adds one line and keeps the
		// existing entries.
		FileOutputStream out = new FileOutputStream(file, true);
		PrintWriter writer = new PrintWriter(out, true);
		writer.println(server);
		writer.flush();
		writer.close();
	}
	
	/**
	 * Writes the given server list to the stored file.
	 * 
	 * @param serverList The host name list to write to the file.
	 * @param path The server list file path.
	 * 
 	 * @throws IOException If an error occurs while writing to the store server file.
	 */
	private void writeServerListToFile(String serverList, String path) throws IOException {
		// An empty list returns before the file is opened, so passing "" leaves the previous
		// custom list in place rather than clearing it.
		if(path == null || serverList == null || path.length() == 0 || serverList.length() == 0) 
			return;
		File file = new File(path);
		if(!file.exists() || !file.isFile()) {
			file.createNewFile();
		}
		if(!file.exists())
			return;
		// String.split drops trailing empty strings, so "a**b**" writes two lines, a and b. A
		// leading "**" gives an empty first element, which is written as a blank line.
		String[] hosts = serverList.split("\\*\\*");
		// Without the append flag the file is overwritten, so this replaces the whole custom list.
		// addServerToFile appends instead.
		FileOutputStream out = new FileOutputStream(file);
		PrintWriter writer = new PrintWriter(out, true);
		for (int i = 0; i < hosts.length; i++) {
			writer.println(hosts[i]);
		}
		writer.flush();
		writer.close();
	}
	
	/**
	 * Returns the default login ID for the iDigi Server.
	 * 
	 * @return A {@code String} representing the default login ID of the iDigi server.
	 * The default value is an empty string.
	 */
	public String getDefaultIDigiLoginPreference() {
		return getPreferenceStore().getDefaultString(P_IDIGI_LOGIN);
	}
	
	/**
	 * Returns the login ID for the iDigi Server.
	 * 
	 * @return A {@code String} representing the login id of the selected iDigi Server.
	 * 
	 * @see #getDefaultIDigiLoginPreference()
	 * @see #getIDigiPasswordPreference()
	 */
	public String getIDigiLoginPreference() {
		ISecurePreferences node = getNode();
		if (node == null)
			return getPreferenceStore().getDefaultString(P_IDIGI_LOGIN);
		try {
			// An absent key yields the preference-store default. The StorageException branch reads
			// the plain preference store instead.
			return node.get(P_IDIGI_LOGIN, getDefaultIDigiLoginPreference());
		} catch (StorageException e) {
			logError(e.getMessage(), e);
			return getPreferenceStore().getString(P_IDIGI_LOGIN);
		}
	}
	
	/**
	 * Returns the login ID used for the specified configuration.
	 * 
	 * @param configName The name of the configuration to retrieve the login for.
	 * 
	 * @see #getIDigiLoginPreference()
	 */
	public String getIDigiLoginConfiguration(String configName) {
		ISecurePreferences node = getNode(configName);
		if (node == null)
			return getIDigiLoginPreference();
		try {
			// An absent key in the configuration node falls back to the value from the "default"
			// node.
			return node.get(P_IDIGI_LOGIN, getIDigiLoginPreference());
		} catch (StorageException e) {
			logError(e.getMessage(), e);
			return getPreferenceStore().getString(P_IDIGI_LOGIN);
		}
	}
	
	/**
	 * Saves the correct login ID for the iDigi Server.
	 * 
	 * @param login A {@code String} representing user's entered login ID.
	 * 
	 * @see #getIDigiLoginPreference()
	 * @see #setIDigiPasswordPreference(String)
	 */
	public void setIDigiLoginPreference(String login) {
		ISecurePreferences node = getNode();
		if (node == null)
			return;
		try {
			// The value is stored with encryption enabled. A null login removes the key instead of
			// storing null.
			if (login != null)
				node.put(P_IDIGI_LOGIN, login, true);
			else
				node.remove(P_IDIGI_LOGIN);
		} catch (StorageException e) {
			logError(e.getMessage(), e);
			return;
		}
		try {
			// Changes reach disk only after flush. Both put and flush failures are logged and
			// leave the method quietly.
			node.flush();
		} catch (IOException e) {
			logError(e.getMessage(), e);
			return;
		}
	}
	
	/**
	 * Saves the login ID for the specified configuration.
	 * 
	 * @param login The login to save for the specified configuration.
	 * @param configName The name of the configuration for the provided login.
	 * 
	 * @see #setIDigiLoginPreference(String)
	 */
	public void setIDigiLoginConfiguration(String login, String configName) {
		ISecurePreferences node = getNode(configName);
		if (node == null)
			return;
		try {
			if (login != null)
				node.put(P_IDIGI_LOGIN, login, true);
			else
				node.remove(P_IDIGI_LOGIN);
		} catch (StorageException e) {
			logError(e.getMessage(), e);
			return;
		}
		try {
			node.flush();
		} catch (IOException e) {
			logError(e.getMessage(), e);
			return;
		}
	}
	
	/**
	 * Returns the default password for the iDigi Server.
	 * 
	 * @return A {@code String} representing the default login password of the iDigi server.
	 * The default value is an empty string.
	 */
	public String getDefaultIDigiPasswordPreference() {
		return getPreferenceStore().getDefaultString(P_IDIGI_PASSWORD);
	}
	
	/**
	 * Returns the password for the iDigi Server.
	 * 
	 * @return A {@code String} representing the password of the selected iDigi Server.
	 * 
	 * @see #getDefaultIDigiPasswordPreference()
	 * @see #getIDigiLoginPreference()
	 */
	public String getIDigiPasswordPreference() {
		ISecurePreferences node = getNode();
		if (node == null)
			return getPreferenceStore().getDefaultString(P_IDIGI_PASSWORD);
		try {
			return node.get(P_IDIGI_PASSWORD, getDefaultIDigiPasswordPreference());
		} catch (StorageException e) {
			logError(e.getMessage(), e);
			return getPreferenceStore().getString(P_IDIGI_PASSWORD);
		}
	}
	
	/**
	 * Returns the password used for the specified configuration.
	 * 
	 * @param configName The name of the configuration to retrieve the password for.
	 * 
	 * @see #getIDigiPasswordPreference()
	 */
	public String getIDigiPasswordConfiguration(String configName) {
		ISecurePreferences node = getNode(configName);
		if (node == null)
			return getIDigiPasswordPreference();
		try {
			// An absent key in the configuration node falls back to the password from the
			// "default" node.
			return node.get(P_IDIGI_PASSWORD, getIDigiPasswordPreference());
		} catch (StorageException e) {
			logError(e.getMessage(), e);
			return getPreferenceStore().getString(P_IDIGI_PASSWORD);
		}
	}
	
	/**
	 * Saves the correct password for the iDigi Server.
	 * 
	 * @param password A {@code String} representing user's entered password.
	 * 
	 * @see #getIDigiPasswordPreference()
	 * @see #setIDigiLoginPreference(String)
	 */
	public void setIDigiPasswordPreference(String password) {
		ISecurePreferences node = getNode();
		if (node == null)
			return;
		try {
			// The value is stored with encryption enabled, and null removes the stored password.
			if (password != null)
				node.put(P_IDIGI_PASSWORD, password, true);
			else
				node.remove(P_IDIGI_PASSWORD);
		} catch (StorageException e) {
			logError(e.getMessage(), e);
			return;
		}
		try {
			node.flush();
		} catch (IOException e) {
			logError(e.getMessage(), e);
			return;
		}
	}
	
	/**
	 * Saves the password for the specified configuration.
	 * 
	 * @param password The password to save for the specified configuration.
	 * @param configName The name of the configuration for the provided password.
	 * 
	 * @see #setIDigiPasswordPreference(String)
	 */
	public void setIDigiPasswordConfiguration(String password, String configName) {
		ISecurePreferences node = getNode(configName);
		if (node == null)
			return;
		try {
			if (password != null)
				node.put(P_IDIGI_PASSWORD, password, true);
			else
				node.remove(P_IDIGI_PASSWORD);
		} catch (StorageException e) {
			logError(e.getMessage(), e);
			return;
		}
		try {
			node.flush();
		} catch (IOException e) {
			logError(e.getMessage(), e);
			return;
		}
	}
	
	/**
	 * Gets the default Secure Storage node for the plugin.
	 * 
	 * @return ISecurePreferences node for the plugin.  Returns {@code null} if
	 * Secure Storage is not available.
	 * 
	 * @see ISecurePreferences
	 */
	private ISecurePreferences getNode() {
		// All non-configuration login and password values live in this "default" child node.
		return getNode("default");
	}
	
	/**
	 * Gets the Secure Storage node for the plugin and the given configuration.
	 * 
	 * @param configName The name of the configuration for the provided node.
	 * 
	 * @return ISecurePreferences node for the plugin.  Returns {@code null} if
	 * Secure Storage is not available.
	 * 
	 * @see ISecurePreferences
	 */
	private ISecurePreferences getNode(String configName) {
		//Get root node 
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		
		if (root == null) {
			return null;
		}
		// The context is an absolute path under the secure storage root. Each configuration is a
		// child node of it, and getNode() uses the child named "default".
		ISecurePreferences node = root.node(PREFERENCES_CONTEXT);
		// A null configName returns the context node itself, not the "default" child.
		if (configName != null)
			return node.node(configName);
		return node;
	}
	
	/**
	 * Gets the iDigi timeout selection preference.
	 * @see #getDefaultIDigiTimeoutSelectionPreference()
	 */
	public boolean getIDigiTimeoutSelectionPreference() {
		return getPreferenceStore().getBoolean(P_IDIGI_TIMEOUT_SELECTION);
	}
	
	/**
	 * Gets the default iDigi timeout selection preference value.
	 * @see #getIDigiTimeoutSelectionPreference()
	 */
	public boolean getDefaultIDigiTimeoutSelectionPreference() {
		return getPreferenceStore().getDefaultBoolean(P_IDIGI_TIMEOUT_SELECTION);
	}
	
	/**
	 * Sets the iDigi timeout selection preference value.
	 * @see #getIDigiTimeoutSelectionPreference()
	 */
	public void setIDigiTimeoutSelectionPreference(boolean timeoutSelection) {
		getPreferenceStore().setValue(P_IDIGI_TIMEOUT_SELECTION, timeoutSelection);
	}
	
	/**
	 * Gets the iDigi timeout preference.
	 * @see #getDefaultIDigiTimeoutPreference()
	 */
	public String getIDigiTimeoutPreference() {
		return getPreferenceStore().getString(P_IDIGI_TIMEOUT);
	}
	
	/**
	 * Gets the default iDigi timeout preference value.
	 * @see #getIDigiTimeoutPreference()
	 */
	public String getDefaultIDigiTimeoutPreference() {
		return getPreferenceStore().getDefaultString(P_IDIGI_TIMEOUT);
	}	

	/**
	 * Sets the iDigi timeout preference value.
	 * @see #getIDigiTimeoutPreference()
	 */
	public void setIDigiTimeoutPreference(String timeout) {
		getPreferenceStore().setValue(P_IDIGI_TIMEOUT, timeout);
	}
	
	/**
	 * Gets the internal browser preference.
	 */
	public boolean getIDigiInternalBrowserSelectionPreference() {
		return getPreferenceStore().getBoolean(P_IDIGI_USE_INTERNAL_BROWSER);
	}
	
	/**
	 * Gets the default internal browser preference value.
	 */
	public boolean getDefaultIDigiInternalBrowserSelectionPreference() {
		return getPreferenceStore().getDefaultBoolean(P_IDIGI_USE_INTERNAL_BROWSER);
	}
	
	/**
	 * Sets the internal browser preference value.
	 */
	public void setIDigiInternalBrowserSelectionPreference(boolean useInternalBrowser) {
		getPreferenceStore().setValue(P_IDIGI_USE_INTERNAL_BROWSER, useInternalBrowser);
	}
	
	/**
	 * Gets the Vendor ID preference for this machine.
	 * 
	 * @return Vendor ID preference for this machine.
	 */
	public String getVendorIDPreference() {
		return getPreferenceStore().getString(P_IDIGI_VENDOR_ID);
	}
	
	/**
	 * Gets the default Vendor ID preference value.
	 * 
	 * @return Default Vendor ID preference.
	 */
	public String getDefaultVendorIDPreference() {
		return getPreferenceStore().getDefaultString(P_IDIGI_VENDOR_ID);
	}
	
	/**
	 * Sets the Vendor ID preference value for this machine.
	 * 
	 * @param vendorID Value to save as the Vendor ID preference.
	 */
	public void setVendorIDPreference(String vendorID) {
		getPreferenceStore().setValue(P_IDIGI_VENDOR_ID, vendorID);
	}
	
	/**
	 * Gets the iDigi timeout based on the preferences. 
	 * <ul>
	 * <li>If user preference is enabled and a timeout value that is a number is 
	 * 	set, then this timeout is used.</li>
	 * <li>Otherwise, if the provided size is greater than 0, the timeout is 
	 * 	calculated based on it, limited between {@link #TRANSFER_MIN_TIMEOUT} and 
	 * 	{@link #TRANSFER_MAX_TIMEOUT}.</li>
	 * <li>Otherwise, {@link #TRANSFER_MAX_TIMEOUT} is used.</li>
	 * </ul>
	 * @param dataSize size of the package to send in bytes.
	 * 
	 * @return Timeout in seconds.
	 * @see #getIDigiTimeoutSelectionPreference()
	 * @see #TRANSFER_MIN_TIMEOUT
	 * @see #TRANSFER_TIMEOUT_FACTOR
	 */
	public int getiDigiTransferTimeout(long dataSize) {
		//max timeout is used as default value
		int timeout = TRANSFER_MAX_TIMEOUT;
		// A user timeout applies only if the option is enabled and the text parses as an int. A
		// parsed value is returned as is, without the min and max limits. Text that is not a
		// number falls through to the size-based value.
		if (getDefault().getIDigiTimeoutSelectionPreference() && 
				getDefault().getIDigiTimeoutPreference().length() > 0) {
			try {
				timeout = Integer.parseInt(getDefault().getIDigiTimeoutPreference());
				return timeout;
			} catch (Exception e) {	
			}
		}
		
		if (dataSize > 0) {
			//number of seconds per file size in byte
			timeout = Math.max((int) (dataSize * TRANSFER_TIMEOUT_FACTOR / 1000) + 1, TRANSFER_MIN_TIMEOUT);
			timeout = Math.min(timeout, TRANSFER_MAX_TIMEOUT);
		}
		return timeout;
	}
	
	/**
	 * Gets the path to the temporary working directory inside the plugin state 
	 * location, creating it if it does not exist.
	 * 
	 * @return path to the working directory.
	 */
	public String getWorkingDirectory() {
		String location = getStateLocation().toString();
		// The separator must be added before TEMP_DIR_NAME is appended, otherwise the result would
		// be ".../statetemp".
		location = completePath(location);
		File tempDir = new File(location + TEMP_DIR_NAME);
		// The result of mkdirs is not checked. The returned path always ends with a separator.
		if (!tempDir.exists())
			tempDir.mkdirs();
		location = completePath(tempDir.toString());
		return location;
	}
	
}
