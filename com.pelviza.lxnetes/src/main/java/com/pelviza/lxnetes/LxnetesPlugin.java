package com.pelviza.lxnetes;

import com.pelviza.lxnetes.internal.ui.lxnetesConfiguration.LxNETESConfigurationManager;
import com.pelviza.workbench.core.registers.configuration.Device;
import com.pelviza.workbench.core.registers.configuration.UnSupportedDeviceException;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationType;
import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class LxnetesPlugin extends AbstractUIPlugin {
	
	public static final String PLUGIN_ID = "com.pelviza.lxnetes"; //$NON-NLS-1$
	
	public final static String OS_NAME = "Digi EL";
	public final static String OS_L_NAME = "Digi Embedded Linux";
	public final static String WB_NAME = "Digi ESP";
	public final static String WB_L_NAME = "Digi ESP for Embedded Linux";
	
	// -------------------------------------------------------------------------
	// Toolchain version 4.x sub-directory 
	// -------------------------------------------------------------------------
	public static final String DEL4x_TOOLCHAIN_SUBDIRECTORY = "bin";	
	
	// -------------------------------------------------------------------------
	// Toolchain version 5.x sub-directory
	// -------------------------------------------------------------------------
	public static final String DEL5x_TOOLCHAIN_SUBDIRECTORY = "usr/bin";
	
	// -------------------------------------------------------------------------
	// Toolchain version 5.5/5.6 sub-directory
	// -------------------------------------------------------------------------
	public static final String DEL_55_56_TOOLCHAIN_SUBDIRECTORY = "x-tools/arm-cortex_a8-linux-gnueabi/bin";
	
	// -------------------------------------------------------------------------
	// Toolchain version 6.x sub-directory
	// -------------------------------------------------------------------------
	public static final String DEL6x_TOOLCHAIN_SUBDIRECTORY = "x-tools/arm-cortex_a8-linux-gnueabi/bin";
	
	
	/**
	 * Group 1 is the "DigiEL-x.y" tag and group 2 is just "x.y". Each side takes a single digit,
	 * so a token "DigiEL-5.10" yields "5.1" and leaves "0" to group 3.
	 */
	public static final String DIGIEL_PATTERN = ".*(DigiEL-(\\d\\.\\d))(.*)"; //$NON-NLS-1$
	
	// -------------------------------------------------------------------------
	// Remote configuration type id
	// -------------------------------------------------------------------------
	public static final String LxNETES_REMOTE_CONFIGURATION_ID = "com.pelviza.lxnetes.remoteConfigurationType.LxNETES";
	
	// -------------------------------------------------------------------------
	// Preferences String
	// -------------------------------------------------------------------------	
	public static final String P_LxNETES_FRAMEWORK 			= "DIGIEL_ENV_PATH";
	public static final String P_TOOLCHAIN 					= "TOOLCHAIN_PATH";
	public static final String P_ARCH 						= "ARCH";
	public static final String P_TARGET 					= "TARGET";
	public static final String P_SEPARATOR 					= "SEPARATOR";
	
	// Auto detect make xconfig or gconfig
	public static final String P_AUTO_DETECT_CONFIG 		= "AUTO_DETECT_CONFIG";
	public static final String P_CONFIG_TARGET		 		= "CONFIG_TARGET";
	
	public static final String P_USE_EXPORT_RFSYSTEM 		= "useExportRfSystem";
	public static final String P_USE_PLATFORM_DEPENDANT_DIR = "usePlatformDependantDir";
	public static final String P_EXPORT_ROOTFS_DIRECTORY 	= "exportRfDirectory";
	
	public static final String P_USE_EXPORT_IMAGES 			= "useExportImages";
	public static final String P_TFTP_DIRECTORY 			= "TFTPDirectoy";
	
	// -------------------------------------------------------------------------
	// Project Variables
	// -------------------------------------------------------------------------	
	public static final String PROJECT_VARIABLES[] = {
				P_LxNETES_FRAMEWORK, P_TOOLCHAIN, 
				P_ARCH, P_TARGET  };
	
	// -------------------------------------------------------------------------
	// Default
	// -------------------------------------------------------------------------
	public static final String DEFAULT_LxNETES_DIR = ""; //$NON-NLS-1$
	public static final String DEFAULT_TOOL_CHAIN = "";
	public static final String DEFAULT_ARCH = "arm"; //$NON-NLS-1$	
	public static final String DEFAULT_TARGET = "linux"; //$NON-NLS-1$
	public static final String DEFAULT_SEPARATOR = "-";
	public static final boolean DEFAULT_AUTO_DETECT_CONFIG = true;
	public static String DEFAULT_TARGET_CONFIG = "";
	public static final String XCONFIG_TARGET = "xconfig";
	public static final String GCONFIG_TARGET = "gconfig";
		
	public static final boolean DEFAULT_USE_NFSROOT = false;
	public static final boolean DEFAULT_USE_PLATFORM_DEPENDANT_DIR = true;
	
	public static final boolean DEFAULT_USE_TFTP = false;
	
	public static final String DEFAULT_NFSROOT_DIR = "";
	public static final String DEFAULT_MOUNT_POINT = "/";
	public static final String DEFAULT_TFTP_DIR = "";
	
	public static final String DEFAULT_SERIAL_PORT = "/dev/ttyS0"; //$NON-NLS-1$
	public static final String DEFAULT_BAUDRATE = "38400"; //$NON-NLS-1$
	public static final String DEFAULT_DATA = "8 data bits"; //$NON-NLS-1$
	public static final String DEFAULT_PARITY = "No parity"; //$NON-NLS-1$
	public static final String DEFAULT_STOP = "1 stop bit"; //$NON-NLS-1$
	public static final String DEFAULT_FLOW_CTRL = "None"; //$NON-NLS-1$
	
	public static final String DEFAULT_IP = "";

	public static final boolean DEFAULT_USE_LOG_PW = false;
	public static final String DEFAULT_LOGIN = "";
	public static final String DEFAULT_PW =	 "";
	
	// -------------------------------------------------------------------------
	// Toolchain version document path
	// -------------------------------------------------------------------------
	private static final String VERSION_DOC_RELATIVE_PATH = "docs/version.txt";
	/**
	 * docs/version.txt is read as a properties file, for example with a line
	 * "toolchain_version=5.2".
	 */
	private static final String VERSION_KEY = "toolchain_version";

	// -------------------------------------------------------------------------
	// Configuration manager and current device
	// -------------------------------------------------------------------------
	private LxNETESConfigurationManager fLxNETESManager;
	/**
	 * Cached device. getCurrentDevice rebuilds it when the configuration's part names change.
	 */
	private Device currentDevice;
	private String triedProcessor, triedModule, triedBoard;
	
	//The shared instance.
	private static LxnetesPlugin plugin;
	
	//Resource bundle.
	private static ResourceBundle resourceBundle;

	
	//Desktop Enviroment
	private static final String DESKTOP_VAR = "DESKTOP_SESSION";
	private static final String KDE = "kde";
	private static final String GNOME = "gnome";
	
	/**
	 * The constructor
	 */
	public LxnetesPlugin() {
		super();
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so getDefault() stays null if activation throws.
		plugin = this;
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// The finally block clears the shared instance and stops the bundle even when the
		// manager's shutdown throws. Clearing resourceBundle makes a later start load it afresh.
		try {
			if (fLxNETESManager != null){
				fLxNETESManager.shutdown();
			}
		} finally {
			plugin = null;
			super.stop(context);
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance
	 */
	public static LxnetesPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Define Desktop Session
	 */	
	public static String setDesktopProperty(){
		
		// Returns "xconfig" for a KDE session and "gconfig" for a GNOME one, else "". Only
		// all-lower or all-upper spellings match. KDE is tested first, so a value containing both
		// names gives "xconfig". An unset variable gives "".
		String desktop = System.getenv(DESKTOP_VAR);
		
		if(desktop == null)
			return "";
		
		else if(desktop.contains(KDE) || desktop.contains(KDE.toUpperCase()))
			return XCONFIG_TARGET;
		
		else if(desktop.contains(GNOME) || desktop.contains(GNOME.toUpperCase()))
			return GCONFIG_TARGET;
	
		else
			return "";
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Needs the plug-in to be started, since getDefault() is null before start and after stop.
		// A missing bundle or key returns the key itself.
		ResourceBundle bundle = LxnetesPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		try {
			// The bundle is looked up under the class name, "com.pelviza.lxnetes.LxnetesPlugin". A
			// failed lookup leaves the cache null, so each later call tries again.
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle(getClass().getName());
		} catch (MissingResourceException e) {
			resourceBundle = null;
		}
		return resourceBundle;
	}
	
	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	
	/**
	 * Logs a warning
	 * 
	 * @param warningMsg user information string
	 * @param t Throwable that initially caused this warning
	 */
	public static void logWarning(String warningMsg, Throwable t) {
		// The throwable is attached to the status rather than passed to buildMessage, so its stack
		// trace is not copied into the message text.
		IStatus status = new Status(IStatus.WARNING, LxnetesPlugin.PLUGIN_ID, 
				IStatus.OK, buildMessage("A warning", warningMsg, null), t);
		LxnetesPlugin.getDefault().getLog().log(status);
	}
	
	/**
	 * Method to log a user-specified error message.
	 */
	public static void log(final String errorMsg, final Throwable t){
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK,
					buildMessage("An error", errorMsg, null), t);
		getDefault().getLog().log(status);
	}
	
	/**
	 * Logs a error
	 * 
	 * @param errorMsg user information string
	 * @param t Throwable that initially caused this error
	 */
	public static void logError(String errorMsg, Throwable t) {
		// Unlike log, this puts IStatus.ERROR in the status code as well as in the severity.
		getDefault().getLog().log(
				new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, 
						"Error occurred in the " + PLUGIN_ID + " plug-in. \n" + errorMsg, t));
	}

	/**
	 * Produces text such as "An error occurred in the com.pelviza.lxnetes plug-in. \n<msg> \n". The
	 * throwable and its stack trace follow when one is given.
	 */
	private static String buildMessage(String severity, String msg, Throwable t) {
		StringBuffer out = new StringBuffer();
		out.append(severity);
		out.append(" occurred in the ");
		out.append(PLUGIN_ID);
		out.append(" plug-in. \n");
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
	/**
	 * Tests if provided path contains the DEL sdk directories and structure.
	 * 
	 * @param delDir File containing the top-level directory of the DigiEL SDK
	 * @return true if the OS SDK is fully available, false otherwise
	 */
	public static boolean isDELDirectory(File delDir){
		
		// Null, a missing path, a plain file, an unreadable directory (listFiles gives null) and
		// an empty directory all count as not an SDK.
		if(delDir == null)
			return false;
		
		if (!delDir.exists() || !delDir.isDirectory()) return false;
        File[] children = delDir.listFiles();
        if(children == null || children.length == 0){
        	return false;
        }
        
        // The top level must hold a regular file named mkproject.sh plus the six directories
        // checked below. All names are matched exactly and only among direct children.
        boolean found = false;
        for(File file : children) {
        	found = file.isFile() && file.getName().equals("mkproject.sh");
        	if(found)
        		break;
        }
        if(!found)
        	return false;
        
        // -- apps
		if(!findDir("apps", children))
			return false;
		
		// -- bootloader
		if(!findDir("bootloader", children))
			return false;
		
		
		// -- configs
		if(!findDir("configs", children))
			return false;
		
		// -- modules
		if(!findDir("modules", children))
			return false;
		
		// -- kernel
		if(!findDir("kernel", children))
			return false;
				
		// -- rootfs
		if(!findDir("rootfs", children))
			return false;
			
		return true;
	}

	/**
	 * Tests if provided path contains the DEL sdk directories and structure.
	 * 
	 * @param delPath to be examined
	 * @return true if the DEL SDK is fully available, false otherwise
	 */
	public static boolean isDELDirectory(String delPath){
		// A null or empty path counts as not an SDK.
		if(delPath == null || delPath.length() == 0)
			return false;
		
		return isDELDirectory(new File(delPath));
	}

	/**
	 * Returns true only for a direct child that is a directory with exactly this name. A plain
	 * file of the same name does not count.
	 */
	private static boolean findDir(String name, File[] files){
		boolean found = false;
        for(File file : files) {
        	found = file.isDirectory() && file.getName().equals(name);
        	if(found)
        		break;
        }
        return found;
	}
	/**
	 * Returns the DEL directory containing the user-specified toolchain.   
	 * 
	 * @param toolchainDir toolchain directory
	 * @return the path to the dir containing the toolchain, null if not found
	 */
	public static String getDELDirFromToolchainDir(File toolchainDir) {
		
		if(toolchainDir == null) return null;
		
		if (!toolchainDir.exists() || !toolchainDir.isDirectory()) return null;
		
		
		// Walks up at most three levels because the toolchain sits one level below the SDK for
		// "bin", two for "usr/bin" and three for the x-tools path. A toolchain directory nested
		// deeper returns null.
		File delDir = toolchainDir.getParentFile();
		if(!isDELDirectory(delDir)) {
			delDir = delDir == null ? null : delDir.getParentFile();
			if(!isDELDirectory(delDir)) {
				delDir = delDir == null ? null : delDir.getParentFile();
				if(!isDELDirectory(delDir)){
					return null;
				}		
			}
		}		
		
		// The result always ends with the file separator.
		return completePath(delDir.toString());
	}
	
	/**
	 * Returns the DEL directory containing the user-specified toolchain.   
	 * 
	 * @param toolchainPath toolchain directory represented as string
	 * @return the path to the dir containing the toolchain, null if not found
	 */
	public static String getDELDirFromToolchainDir(String toolchainPath){
		
		// A null or empty path gives null, the same as a directory that is not found.
		if(toolchainPath == null || toolchainPath.length() == 0){
			return null;
		}		
		return getDELDirFromToolchainDir(new File(toolchainPath));
	}

	/**
	 * Determine the DEL version associated with the given DEL directory.
	 * If no directory is given then the one specified in the preferences is used.
	 * @param envDir 
	 * 
	 * @return version as String if found else an empty string
	 */
	public String getDELVersion(String envDir){
		// Looks up the version in two places. The first is the toolchain_version key of
		// docs/version.txt under the SDK. The second is the DigiEL tag printed by the cross gcc
		// with -v. Every failure path ends with an empty string, never null.
		String origEnvDir = envDir;
		if(envDir == null || envDir.length() == 0){
			envDir = getLxNETESDirPreference();
		}
		String versionString = null;
		// With no directory argument and an empty preference there is nothing to search, so "" is
		// returned.
		if(envDir != null && envDir.length() != 0){
			File versionFile = new File(completePath(envDir)+VERSION_DOC_RELATIVE_PATH);
			
			if (versionFile.exists()) {
				Properties props = readPropertiesFile(versionFile);
				versionString = (String) props.get(VERSION_KEY);
				// A version shorter than five characters is padded, so "5.2" becomes "5.2.0".
				// Longer values such as "5.2.1" come back unchanged. A file without the key falls
				// through to running gcc.
				if (versionString != null && versionString.length() < 5) {
					return completeVersion(versionString, 5 - versionString.length());									
				} else if (versionString != null) {
					return versionString;
				}				
			}
			
			// Looks for compiler and executes it in order to find out the LxNETES version of
			// this LxNETES directory.
			try {
				String message = "";
				envDir = origEnvDir;
				if(envDir == null || envDir.length() == 0){
					envDir = getLxNETESDirPreference();
				}
				envDir = completePath(envDir);
				String toolchainDir = "";

				// Order matters here: the x-tools path is tried before "usr/bin" and "bin".
				// DEL6x_TOOLCHAIN_SUBDIRECTORY is the same path as the 5.5/5.6 one, so this branch
				// also finds 6.x toolchains. When none of the three exists, the toolchain
				// preference is used.
				if(new File(envDir+DEL_55_56_TOOLCHAIN_SUBDIRECTORY).exists()) {
					toolchainDir = envDir+DEL_55_56_TOOLCHAIN_SUBDIRECTORY;
				} else if(new File(envDir+DEL5x_TOOLCHAIN_SUBDIRECTORY).exists()) {
					toolchainDir = envDir+DEL5x_TOOLCHAIN_SUBDIRECTORY;
				} else if(new File(envDir+DEL4x_TOOLCHAIN_SUBDIRECTORY).exists()) {
					toolchainDir = envDir+DEL4x_TOOLCHAIN_SUBDIRECTORY;
				} else {
					toolchainDir = getToolchinDirPreference();
				}
				
				// Builds the compiler name from the preferences. With the defaults "arm", "-" and
				// "linux", this is "<toolchain dir>/arm-linux-gcc".
				String toExecute = completePath(toolchainDir) + getArchitecturePreference() + 
						getSeparatorPreference() + getTargetPreference() + getSeparatorPreference() + "gcc";
				
				// Check if the compiler exists
				if (!new File(toExecute).exists())
					return "";
				
				// The array form passes the path as a single argument, so spaces in it are not
				// split.
				Process p = Runtime.getRuntime().exec(new String[] { toExecute, "-v" });
				try {
					// gcc -v writes its banner to stderr. The stream is drained to its end before
					// waitFor, so the child cannot stall on a full pipe.
					InputStream s = p.getErrorStream();
					int c = -1;
					while ((c = s.read()) != -1)
						message += (char) c;
					int erno = p.waitFor();
					// Only a zero exit status is searched. A failing compiler, or output without
					// the tag, yields an empty string.
					if (erno == 0) {
						StringTokenizer st = new StringTokenizer(message, " ");
						int numtokens = st.countTokens();
						for (int i = 0; i < numtokens; i++) {
							String messag = st.nextToken().trim();
							// The first token matching DIGIEL_PATTERN wins. Group 2 is always one
							// digit, a dot and one digit, so "DigiEL-5.6" gives "5.6", which is
							// padded to "5.6.0".
							Pattern pattern = Pattern.compile(DIGIEL_PATTERN);
							Matcher matcher = pattern.matcher(messag);
							if (matcher.matches()) {
								versionString = matcher.group(2);
								break;
							}
						}
						if (versionString != null && versionString.length() < 5) {
							return completeVersion(versionString, 5 - versionString.length());
						}						
					}
				} catch (InterruptedException e) {
				} finally {
					p.destroy();
					p.getInputStream().close();
					p.getOutputStream().close();
					p.getErrorStream().close();
				}

			} catch (IOException e) {
			}
			return "";
		}
		return "";
	}

	/**
	 * Pads a short version to the "x.y.z" shape, working down from diff: an even count appends "."
	 * and an odd count appends "0". Examples: "5" with diff 4 gives "5.0.0", "5.6" with diff 2
	 * gives "5.6.0", and "" with diff 5 gives "0.0.0". A diff of zero or less returns the input
	 * unchanged. Only diff values 1 to 5 have a case. Callers pass 5 minus a length below 5, which
	 * stays in that range.
	 */
	public static  String completeVersion(String toComplete, int diff){

		while (diff > 0) {
			switch (diff) {
			case 1:
			case 3:
			case 5:
				toComplete += "0";
				diff -= 1;
				break;
			case 2:
			case 4:
				toComplete += ".";
				diff -= 1;
				break;
			}
		}
		return toComplete;
	}	

	/**
	 * Whether the major and minor numbers of a version such as "5.7.1" are at least
	 * <code>major.minor</code>. Each part is read up to its first non-digit, and a missing or
	 * non-numeric part counts as 0.
	 */
	public static boolean isVersionAtLeast(String version, int major, int minor){
		String[] parts = version.split("\\.");
		int versionMajor = leadingNumber(parts[0]);
		int versionMinor = parts.length > 1 ? leadingNumber(parts[1]) : 0;
		return versionMajor > major || (versionMajor == major && versionMinor >= minor);
	}

	private static int leadingNumber(String s){
		int n = 0;
		for (int i = 0; i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9'; i++) {
			n = n * 10 + (s.charAt(i) - '0');
		}
		return n;
	}

	/**
	 * Reads a properties file.
	 * @param file Properties file
	 * @return The Properties.
	 */
	public static Properties readPropertiesFile(File file) {
		InputStream stream = null;
		// Returns an empty Properties on any read failure, never null. The stream is closed in
		// every case.
		Properties props = new Properties();
		try {
			try {
				stream = file.toURI().toURL().openStream();
				props.load(stream);
			} finally {
				if (stream != null)
					stream.close();
			}
		} catch (IOException e) {
		}
		return props;
	}

	/**
	 * Writes a properties file.
	 * @param props Properties file
	 * @param file Properties file
	 * @return true if success, otherwise false 
	 */
	public static boolean writePropertiesFile(Properties props, File file, String comment) {
		// Writes only over an existing regular file. A missing file is not created and yields
		// false. The whole file is replaced by the given properties.
		if ((props == null) || (file == null) || (!file.isFile()))
			return false;
		FileOutputStream stream = null;
		try {
			try {
				stream = new FileOutputStream(file);
				props.store(stream, comment);
			} finally {
				if (stream != null)
					stream.close();
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the default LxNETES Directory setting. This is used to restore the 
	 * preference store value to its original value.  
	 * 
	 * @return default value of "LxNETES Directory" preference
	 */
	public String getDefaultLxNETESDirPreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();		
		return prefs.getDefaultString(P_LxNETES_FRAMEWORK);
	}
	
	/**
	 * Gets the LxNETES Directory setting.   
	 * 
	 * @return the value of the "LxNETES Directory" preference
	 */
	public String getLxNETESDirPreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
		return prefs.getString(P_LxNETES_FRAMEWORK);
	}
	
	/**
	 * Sets the LxNETES Directory preference.
	 * 
	 * @param LxNETESDir value to set the preference to
	 */
    public void setLxNETESDirPreference(String LxNETESDir) {
		// Store values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_LxNETES_FRAMEWORK, LxNETESDir);
    }	
	
	/**
	 * Gets the default Toolchain Directory setting. This is used to restore the
	 * preference store value to its original state. 
	 *  
	 * @return default value of "Toolchain Directory" preference
	 */
	public  String getDefaultToolchinDirPreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();		
		return prefs.getDefaultString(P_TOOLCHAIN);
	}
	
	/**
	 * Gets the Toolchain Directory setting.
	 * 
	 * @return the value of the "Toolchain Directory" preference
	 */
	public  String getToolchinDirPreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
		return prefs.getString(P_TOOLCHAIN);
	}
	
	/**
	 * Sets the Toolchain Directory preference.
	 *  
	 * @param toolchainDir value to set the preference to
	 */
    public  void setToolchinDirPreference(String toolchainDir) {
		// Store values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_TOOLCHAIN, toolchainDir);
    }		

	/**
	 * Gets the default Architecture setting. This is used to restore the
	 * preference store value to its original state.  
	 * 
	 * @return default value of "Architecture" preference
	 */
	public  String getDefaultArchitecturePreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();		
		return prefs.getDefaultString(P_ARCH);
	}
	
	/**
	 * Gets the architecture setting.   
	 * 
	 * @return the value of the "Architecture" preference
	 */
	public  String getArchitecturePreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
		return prefs.getString(P_ARCH);
	}
	
	/**
	 * Sets the Architecture preference.  
	 * 
	 * @param architecture value to set the preference to
	 */
    public  void setArchitecturePreference(String architecture) {
		// Store values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_ARCH, architecture);
    }		

	/**
	 * Gets the default Target setting. This is used to restore the
	 * preference store value to its original state.
	 *   
	 * @return default value of "Target" preference
	 */
	public  String getDefaultTargetPreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();		
		return prefs.getDefaultString(P_TARGET);
	}

	/**
	 * Gets the Target setting.  
	 * 
	 * @return the value of the "Target"
	 */
	public  String getTargetPreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
		return prefs.getString(P_TARGET);
	}
	
	/**
	 * Sets the target preference.  
	 * 
	 * @param target preference
	 */
    public  void setTargetPreference(String target) {
		// Store values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_TARGET, target);
    }		
	
	/**
	 * Gets the default Separator setting. This is used to restore the
	 * preference store value to its original state.
	 *  
	 * @return default value of "Separator" preference
	 */
	public  String getDefaultSeparatorPreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();		
		return prefs.getDefaultString(P_SEPARATOR);
	}
	
	/**
	 * Gets the Separator setting.   
	 * 
	 * @return the value of the "Separator" preference
	 */
	public  String getSeparatorPreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
		return prefs.getString(P_SEPARATOR);
	}
	
	/**
	 * Sets the Separator preference.  
	 * 
	 * @param separator value to set the preference to
	 */
    public  void setSeparatorPreference(String separator) {
    	// Store values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_SEPARATOR, separator);
    }	
    
    /**
	 * Get the default setting for auto detect config preference value.
	 * 
	 * @return default value ("make xconfig" or "make gconfig" commands)
	 */
	public boolean getDefaultAutoDetectConfigPreference() {
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getDefaultBoolean(P_AUTO_DETECT_CONFIG);
	}
	public boolean getAutoDetectConfigPreference() {
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getBoolean(P_AUTO_DETECT_CONFIG);
	}
    public  void setAutoDetectConfigPreference(boolean autodetect) {
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_AUTO_DETECT_CONFIG, autodetect);
    }		
    /**
	 * Gets the default  config target preference. This is used to restore the
	 * preference store value to its original state.
	 *  
	 * @return default value of "Config target" preference
	 */
	public  String getDefaultConfigTargetPreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();		
		return prefs.getDefaultString(P_CONFIG_TARGET);
	}
	
	/**
	 * Get the Configuration Target Preference  
	 * 
	 * @return the value of the "Config target" preference
	 */
	public String getConfigTargetPreference() {
		// Grab values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
		return prefs.getString(P_CONFIG_TARGET);
	}

	/**
	 * Set the Configuration Target Preference  
	 * 
	 * @param configTarget value to set the "Config target" preference to
	 */
	public void setConfigTargetPreference(String configTarget) {
		// Store values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_CONFIG_TARGET, configTarget);
	}
	
	/**
	 * Gets the default Use NFS rootfs setting. This is used to restore the preference
	 * store value to its original state.   
	 *  
	 * @return default value  ("Use NFS rootfs" preference)
	 */
	public boolean getDefaultUseExportRootfsPreference() {
		// Grab value from preference store
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getDefaultBoolean(P_USE_EXPORT_RFSYSTEM);
	}
	
	/**
	 * Gets Use NFS rootfs setting.  
	 * 
	 * @return value of "Use NFS rootfs" preference
	 */
	public boolean getUseExportRootfsPreference() {
		// Grab value from preference store
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getBoolean(P_USE_EXPORT_RFSYSTEM);
	}
	
	/**
	 * Set Use NFS rootfs preference. 
	 *  
	 * @param useExport  value to set the preference to
	 */
	public void setUseExportRootfsPreference(boolean useExport) {
		// Store values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_USE_EXPORT_RFSYSTEM, useExport);
	}	
	
	/**
	 * Gets the default Use platform dependant path setting. This is used to restore the preference
	 * store value to its original state. 
	 * 
	 * @return default value  ("Use platform dependant" preference)
	 */
	public boolean getDefaultUsePlatformDependantPathPreference() {
		// Grab value from preference store
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getDefaultBoolean(P_USE_PLATFORM_DEPENDANT_DIR);
	}
	
	/**
	 * Get Use platform dependant path setting
	 * 
	 * @return value of "Use platform dependant" preference
	 */
	public boolean getUsePlatformDependantPathPreference() {
		// Grab value from preference store
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getBoolean(P_USE_PLATFORM_DEPENDANT_DIR);
	}

	/**
	 * Set Use platform dependant path setting
	 * 
	 * @param usePlatformDependant  value to set the preference to
	 */
	public void setUsePlatformDependantPathPreference(boolean usePlatformDependant) {
		// Store values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_USE_PLATFORM_DEPENDANT_DIR, usePlatformDependant);
	}

	/**
	 * Gets the default Export directory setting. This is used to restore the preference
	 * store value to its original state.  
	 *  
	 * @return default value directory
	 */
	public  String getDefaultExportRootfsDirPreference() {
		// Grab value from preference store
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getDefaultString(P_EXPORT_ROOTFS_DIRECTORY);
	}
	
	/**
	 * get Export directory setting.
	 * 
	 * @return value of directory preference
	 */
	public  String getExportRootfsDirPreference() {
		// Grab value from preference store
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getString(P_EXPORT_ROOTFS_DIRECTORY);
	}
	/**
	 * Sets the Export directory preference.     
	 * 
	 * @param rootFSDir  value to set the path to
	 */
    public  void setExportRootfsDirPreference(String rootFSDir) {
		// Store values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_EXPORT_ROOTFS_DIRECTORY, rootFSDir);
    }		
	
	/**
	 * Gets the default Use Export images setting. 
	 * This is used to restore the preference
	 * store value to its original state.     
	 * 
	 * @return default value of "Use Export images" preference
	 */
	public boolean getDefaultUseExportImagesPreference() {
		// Grab value from preference store
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getDefaultBoolean(P_USE_EXPORT_IMAGES);
	}
	
	/**
	 * Gets Use Export images setting.   
	 * 
	 * @return value of Use Export images preference
	 */
	public boolean getUseExportImagesPreference() {
		// Grab value from preference store
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getBoolean(P_USE_EXPORT_IMAGES);
	}
	
	/**
	 * Sets Use Export images preference. 
	 *    
	 * @param useExportImages value to set the preference to
	 */
	public void setUseExportImagesPreference(boolean useExportImages) {
		// Store values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_USE_EXPORT_IMAGES, useExportImages);
	}
	
	/**
	 * Gets the default TFTP directory setting. This is used to restore the preference
	 * store value to its original state.    
	 * 
	 * @return default value of TFTP directory
	 */
	public  String getDefaultTFTPDirPreference() {
		// Grab value from preference store
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getDefaultString(P_TFTP_DIRECTORY);
	}
	
	/**
	 * Gets TFTP directory setting.  
	 * 
	 * @return value of TFTP directory preference
	 */
	public  String getTFTPDirPreference() {
		// Grab value from preference store
		IPreferenceStore prefs = getPreferenceStore();
		return prefs.getString(P_TFTP_DIRECTORY);
	}
	
	/**
	 * Sets TFTP directory preference. 
	 *   
	 * @param TFTPDir value to set the preference to
	 */
    public  void setTFTPDirPreference(String TFTPDir) {
		// Store values from preference store
    	IPreferenceStore prefs = getPreferenceStore();
    	prefs.setValue(P_TFTP_DIRECTORY, TFTPDir);
    }		
	
    /**
	 * Appends a slash character to the given path
	 *  
	 * @param path the path
	 * @return path with a slash appended (if it doesn't already end with slash)
	 */
	public static String completePath(final String path){
		// Appends the platform separator unless the path already ends with it, so "/opt/del"
		// becomes "/opt/del/". Null and empty strings come back unchanged. getDELVersion relies on
		// this before appending relative paths such as "docs/version.txt".
		final String separator = System.getProperty("file.separator", "/");
		if(path != null && path.length() > 0 && !path.endsWith(separator))
			return path + separator;
		else
			return path;
	}

	/**
	 * Remove a slash character to the given path
	 *  
	 * @param path the path
	 * @return Path without slash (if it end with slash)
	 */

	public static String removeSlash(final String path){
		final String separator = System.getProperty("file.separator", "/");
		// Removes only one trailing separator. "/a/b/" becomes "/a/b", but "/a//" becomes "/a/".
		if(path != null && path.length() > 0 && path.endsWith(separator))
			return path.substring(0, path.lastIndexOf(separator));
		else
			return path;
	}
		
	/**
	 * Formats the provided path so that it starts with a slash character
	 *  
	 * @param path the path
	 * @return path formatted
	 */
	public static String formatRemotePath(final String path){
		final String separator  = "/";
		// For example, "home/x/" becomes "/home/x". Remote paths always use '/'.
		String formatedPath = removeSlash(path);
		if(formatedPath.endsWith(separator))
			formatedPath = formatedPath.substring(0, formatedPath.length() - 1);
		if(!formatedPath.startsWith(separator))
			return separator + formatedPath;
		else
			return formatedPath;
	}
	
	
	
	/**
	 * Created lazily on first use. stop shuts it down only if it was created.
	 */
	public LxNETESConfigurationManager getLxNETESConfigurationManager(){
		if (fLxNETESManager == null)
			fLxNETESManager = new LxNETESConfigurationManager();
		
		return fLxNETESManager;
	}
	
	public RemoteConfigurationsManager getRemoteManager(){
		return RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager();
	}
	
	public IRemoteConfigurationType getDELRemoteConfigType(){
		return getRemoteManager().getRemoteConfigurationType(LxNETES_REMOTE_CONFIGURATION_ID);
	}
	
	/**
	 * Logs and returns null when the remote configuration manager throws. Every getter below
	 * queries it anew on each call.
	 */
	public IRemoteConfiguration getCurrentConfiguration(){
		try {
			return getRemoteManager().getCurrentRemoteConfiguration(getDELRemoteConfigType());
		} catch (CoreException e) {
			LxnetesPlugin.logError("Error: get current remote configuration",e);
			return null;
		}
	}
	
	public Device getCurrentDevice(){
		// Rebuilds the cached device when any of the processor, module or base board names differs
		// from the current remote configuration. A null name always counts as different, also a
		// null part name of a device built without that part, unless those names were last tried.
		// updateCurrentDevice then returns early, and the previous device is returned.
		if((currentDevice == null ||
				(currentDevice != null && 
				(currentDevice.getCPUConfigurationName() == null || !currentDevice.getCPUConfigurationName().equals(getCurrentProcessor()) ||
				currentDevice.getModuleConfigurationName() == null || !currentDevice.getModuleConfigurationName().equals(getCurrentModule()) ||
				currentDevice.getBoardConfigurationName() == null || !currentDevice.getBoardConfigurationName().equals(getCurrentBaseBoard()))))
				&& !(getCurrentProcessor() != null && getCurrentProcessor().equals(triedProcessor) &&
				getCurrentModule() != null && getCurrentModule().equals(triedModule) &&
				getCurrentBaseBoard() != null && getCurrentBaseBoard().equals(triedBoard))
			)
			updateCurrentDevice();
			
		return currentDevice;
	}
	
	public void updateCurrentDevice(){
		String processor = getCurrentProcessor();
		String module = getCurrentModule();
		String board = getCurrentBaseBoard();
		String processorFile = getCurrentProcessorFile();
		String moduleFile = getCurrentModuleFile();
		String boardFile = getCurrentBaseBoardFile();
		
		// Each of these getters returns null when there is no current configuration. In that case
		// currentDevice is left as it was.
		if(processor == null || module == null || board == null){
			return;
		}				
		triedProcessor = processor; triedModule = module; triedBoard = board;
		
		try {
			currentDevice = new Device(processor, module, board, processorFile, moduleFile, boardFile);
		} catch (UnSupportedDeviceException e) {
			// Opening the dialog needs the active workbench window's shell, so this path expects
			// to run on the UI thread.
			MessageDialog.openError(getWorkbench().getActiveWorkbenchWindow().getShell(),
					"Register Inspector",
					"Unsupported Register Configuration: " + e.getMessage());
			if(getCurrentConfiguration() != null){
				// Finds the rejected parts by searching the exception message for "processor",
				// "module" and "base board". It then retries with those parts set to null. If the
				// retry also fails, the device is cleared to null. With no current configuration,
				// the previous device is kept.
				boolean suppCPU = e.getMessage().indexOf("processor") == -1;
				boolean suppModule = e.getMessage().indexOf("module") == -1;
				boolean suppBoard = e.getMessage().indexOf("base board") == -1;
				String auxProcessor = null, auxModule = null,auxBoard = null;
				if(suppCPU) auxProcessor = processor;
				if(suppModule) auxModule = module;
				if(suppBoard) auxBoard = board;
				try {
					currentDevice = new Device(auxProcessor, auxModule, auxBoard, processorFile, moduleFile, boardFile);
				} catch (UnSupportedDeviceException e1) {
					currentDevice = null;
				}
			}
		}
	}
	
	
	public String getCurrentConfigurationName(){
		if(getCurrentConfiguration() != null)
			return getCurrentConfiguration().getName();
		else
			return null;
	}
	
	public String getCurrentIPHost() {
		if(getCurrentConfiguration() != null){
			try {
				// IP_SELECTION defaults to true, which picks the IP address attribute. False picks
				// the host name.
				if(getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_SELECTION" , true))
			    	return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_ADDRESS", "");
			    else
			    	return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.HOST_NAME", "");
			} catch (CoreException e) {
				logError("Error: get current IP Address/Host name", e);
				return null;
			}
		} else return null;	    					
	}
	
	public int getCurrentTelnetPort(){
		if(getCurrentConfiguration() != null){
			try {
			    // Port 23 is returned when there is no configuration, when the attribute is unset
			    // and when reading fails.
			    return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_PORT", 23);
			} catch (CoreException e) {
				logError("Error: get current telnet port", e);
				return 23;
			}
		} else 
			return 23;
	}
	
	public int getCurrentTelnetTimeOut(){
		if(getCurrentConfiguration() != null){
			try {
				// A timeout of 3 is the fallback in the same three cases as the port.
				return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TIMEOUT", 3);
			} catch (CoreException e) {
				logError("Error: get current telnet timeout", e);
				return 3;
			}
		}
		else return 3;
	}
	
	public boolean currentRequiresLogPass(){
		if(getCurrentConfiguration() != null){
			try{
				return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.REQUIRES_LOG_PASS", false);
			} catch(CoreException e){
				logError("Error: get current telnet requires login/password", e);
				return false;
			}
		}
		else return false;
	}
	
	/**
	 * Like the other string getters, this returns null with no configuration or on a read failure,
	 * but "" for an unset attribute.
	 */
	public String getCurrentTelnetLogin(){
		if(getCurrentConfiguration() != null){
			try {
			    return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_LOGIN", "");
			} catch (CoreException e) {
				logError("Error: get current telnet Login", e);
				return null;
			}
		}
		else return null;
	}

	public String getCurrentTelnetPassword(){
		if(getCurrentConfiguration() != null){
			try {
			    return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_PASSWORD", "");
			} catch (CoreException e) {
				logError("Error: get current telnet password", e);
				return null;
			}
		}
		else return null;
	}
	
	public String getCurrentPrompt(){
		if(getCurrentConfiguration() != null){
			try {
			    // Defaults to "/ #" when the attribute is unset.
			    return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROMPT", "/ #");
			} catch (CoreException e) {
				logError("Error: get current prompt", e);
				return null;
			}
		}
		else return null;
	}

	public boolean isNFSDefaultFileTransferSys(){
		if(getCurrentConfiguration() != null){
			try {
				// NFS counts as the default transfer system unless the configuration says
				// otherwise, including when there is no configuration.
				return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_AS_DEFAULT_SYSTEM", true);
			} catch (CoreException e) {
				logError("Error: get default file transfer system", e);
				return true;
			}
		}
		else return true;
	}
	
	public String getCurrentNFSTransferDir(){
		if(getCurrentConfiguration() != null){
			try {
				// An unset or empty directory gives null. Otherwise the path gets a trailing
				// separator.
				String dir = getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_EXPORTED_DIR", "");
				if(dir != null && dir.length() > 0)
					return completePath(dir);
				else
					return null;
			} catch (CoreException e) {
				logError("Error: get current NFS transfer directory", e);
				return null;
			}
		}
		else return null;
	}

	public String getCurrentNFSMountPoint(){
		if(getCurrentConfiguration() != null){
			try {
				// Same rule as the transfer directory: empty gives null, otherwise a trailing
				// separator is added.
				String dir = getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_MOUNT_POINT", "");
				if(dir != null && dir.length() > 0)
					return completePath(dir);
				else
					return null;
			} catch (CoreException e) {
				logError("Error: get current NFS Target Mount Point", e);
				return null;
			}
		}
		else return null;
	}
		
	public int getCurrentFTPPort(){
		if(getCurrentConfiguration() != null){
			try {
			    // Port 21 is the fallback in every case, as with the telnet port.
			    return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_PORT", 21);
			} catch (CoreException e) {
				logError("Error: get current FTP port", e);
				return 21;
			}
		} else 
			return 21;
	}
	
	public int getCurrentFTPTimeOut(){
		if(getCurrentConfiguration() != null){
			try {
				return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_TIMEOUT", 3);
			} catch (CoreException e) {
				logError("Error: get current FTP timeout", e);
				return 3;
			}
		}
		else return 3;
	}
	
	public boolean currentFTPRequiresLogPass(){
		if(getCurrentConfiguration() != null){
			try{
				return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_REQUIRES_LOG_PASS", false);
			} catch(CoreException e){
				logError("Error: get current FTP requires login/password", e);
				return false;
			}
		}
		else return false;
	}
	
	public String getCurrentFTPLogin(){
		if(getCurrentConfiguration() != null){
			try {
			    return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_LOGIN", "");
			} catch (CoreException e) {
				logError("Error: get current FTP Login", e);
				return null;
			}
		}
		else return null;
	}

	public String getCurrentFTPPassword(){
		if(getCurrentConfiguration() != null){
			try {
			    return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_PASSWORD", "");
			} catch (CoreException e) {
				logError("Error: get current FTP password", e);
				return null;
			}
		}
		else return null;
	}
	
	public String getCurrentProcessor(){
		if(getCurrentConfiguration() != null){
			try {
				return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROCESSOR", "");
			} catch (CoreException e) {
				logError("Error: get current processor", e);
				return null;
			}
		}
		else return null;
	}
	
	public String getCurrentProcessorFile(){
		if(getCurrentConfiguration() != null){
			try {
				return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROCESSOR_FILE", "");
			} catch (CoreException e) {
				logError("Error: get current processor", e);
				return null;
			}
		}
		else return null;
	}
	
	public String getCurrentModule(){
		if(getCurrentConfiguration() != null){
			try {
				return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.MODULE", "");
			} catch (CoreException e) {
				logError("Error: get current module", e);
				return null;
			}
		}
		else return null;
	}
	
	public String getCurrentModuleFile(){
		if(getCurrentConfiguration() != null){
			try {
				return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.MODULE_FILE", "");
			} catch (CoreException e) {
				logError("Error: get current module", e);
				return null;
			}
		}
		else return null;
	}
	
	public String getCurrentBaseBoard(){
		if(getCurrentConfiguration() != null){
			try {
				return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.BASE_BOARD", "");
			} catch (CoreException e) {
				logError("Error: get current base board", e);
				return null;
			}
		}
		else return null;
	}
	
	public String getCurrentBaseBoardFile(){
		if(getCurrentConfiguration() != null){
			try {
				return getCurrentConfiguration().getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.BASEBOARD_FILE", "");
			} catch (CoreException e) {
				logError("Error: get current base board", e);
				return null;
			}
		}
		else return null;
	}

	/**
	 * Gets standard display used by application.
	 *
	 * @return the standard display
	 */
	public static Display getStandardDisplay()
	{
		// Display.getCurrent() is null off the UI thread, so the default display is used then.
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		
		return display;
	}
	
}
