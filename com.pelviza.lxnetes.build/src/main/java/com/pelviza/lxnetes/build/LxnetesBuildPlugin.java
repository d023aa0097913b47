package com.pelviza.lxnetes.build;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.nature.LxNETESProjectNature;
import com.pelviza.workbench.WorkbenchPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The activator class controls the plug-in life cycle
 */
public class LxnetesBuildPlugin extends AbstractUIPlugin {
	
	// The plug-in ID
	public static final String PLUGIN_ID = "com.pelviza.lxnetes.build";
	
	/**
	 * Toolchain given to any platform that has no entry in the platform info.
	 */
	public static String DEFAULT_TOOLCHAIN = "arm-cortex_a8-linux-gnueabi";
	public static String DEF_KERNEL_IMG_NAME_PREFIX = "uImage-";
	
	/*
	 * Resources
	 */
	// Project wizard
	private static final String MAKE_LXNETES_PRJ = "mkproject.sh";
	/**
	 * Each flag starts with a space so it can be appended directly. The "=" forms expect their
	 * value to follow with no space.
	 */
	private static final String WITH_KERNEL = " --with-kernel";
	private static final String WITH_KERNEL_MODULES = " --with-modules";
	private static final String WITH_ROOTFS = " --with-rootfs";
	private static final String WITH_UBOOT = " --with-uboot";
	private static final String WITH_APPS = " --with-apps";
	private static final String ENABLE_NFSDIR = " --nfs-dir=";
	private static final String ENABLE_TFTPDIR = " --tftp-dir=";
	private static final String ENABLE_PLATFORM = " --enable-platform=";

	//Store information with project
	public static final QualifiedName projectPlatform = new QualifiedName("com.pelviza.lxnetes.build.Platform", "projectPlatform");
	// Stores information about Environment Configuration
	public static final QualifiedName lxnetesEnvPath = new QualifiedName("com.pelviza.lxnetes.build.EnvConf", "lxnetesEnvPath");
	public static final QualifiedName toolchainDir = new QualifiedName("com.pelviza.lxnetes.build.EnvConf", "toolchainDir");
	public static final QualifiedName arch = new QualifiedName("com.pelviza.lxnetes.build.EnvConf", "architecture");
	public static final QualifiedName target = new QualifiedName("com.pelviza.lxnetes.build.EnvConf", "target");
	public static final QualifiedName separator = new QualifiedName("com.pelviza.lxnetes.build.EnvConf", "separator");
	// Stores information about project specifications
	public static final QualifiedName withKernel = new QualifiedName("com.pelviza.lxnetes.build.components", "withKernel");
	public static final QualifiedName withKernelModules = new QualifiedName("com.pelviza.lxnetes.build.components", "withKernelModules");
	public static final QualifiedName withRootfs = new QualifiedName("com.pelviza.lxnetes.build.components", "withRootfs");
	public static final QualifiedName withUBoot = new QualifiedName("com.pelviza.lxnetes.build.components", "withUBoot");
	public static final QualifiedName withApps = new QualifiedName("com.pelviza.lxnetes.build.components", "withApps");
	// Stores info about NFS rootfs options
	public static final QualifiedName useExportRootFS = new QualifiedName("com.pelviza.lxnetes.build.NFSRootfs", "UseExportfsSystem");
	public static final QualifiedName usePlatformDependantDir = new QualifiedName("com.pelviza.lxnetes.build.NFSRootfs", "UsePlatformDependantDir");
	public static final QualifiedName NFSRootfsDir = new QualifiedName("com.pelviza.lxnetes.build.NFSRootfs", "NFSRootfsDir");
	// Stores info about TFTP options
	public static final QualifiedName useTFTP = new QualifiedName("com.pelviza.lxnetes.build.TFTP", "UseTFTP");
	public static final QualifiedName TFTPDir = new QualifiedName("com.pelviza.lxnetes.build.TFTP", "TFTPDir");
	// Stores info about image names
	public static final QualifiedName UseDefKernelImgName = new QualifiedName("com.pelviza.lxnetes.build.ImageNames", "UseDefKernelImgName");
	public static final QualifiedName UseDefRootfsImgName = new QualifiedName("com.pelviza.lxnetes.build.ImageNames", "UseDefRootfsImgName");
	public static final QualifiedName UseDefUBootImgName = new QualifiedName("com.pelviza.lxnetes.build.ImageNames", "UseDefUBootImgName");
	public static final QualifiedName KernelImgName = new QualifiedName("com.pelviza.lxnetes.build.ImageNames", "KernelImgName");
	public static final QualifiedName rootfsImgName = new QualifiedName("com.pelviza.lxnetes.build.ImageNames", "RootfsImgName");
	public static final QualifiedName ubootImgName = new QualifiedName("com.pelviza.lxnetes.build.ImageNames", "UBootImgName");
	// Loads image to RAM memory on JTAG loader
	public static final QualifiedName loadAddress = new QualifiedName("com.pelviza.lxnetes.build.JTAG", "LoadAddress");

	
	/**
	 * Environment variable that configure sets to 1 when the ESP version is 5 or above.
	 */
	public static final String ESP_NOCOLOR = "ESP_NOCOLOR";
	
	// The shared instance
	private static LxnetesBuildPlugin plugin;
	
	// Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * Caches filled by the read* methods. An empty array is never served from the cache, so a
	 * directory with no matches is rescanned on every call.
	 */
	private String[] availableKernelPlatforms; 
	private String[] availableRootfsPlatforms; 
	private String[] availableUBootPlatforms; 
	private String[] availablePlatforms;
	private PlatformInfo platformInfo;
	/**
	 * Completed path, with trailing separator, of the directory that availablePlatforms was read
	 * from.
	 */
	private String lastDigiELDir;
	/**
	 * Static, so shared by every instance. Written by parseConfigureOutput and cleared by the
	 * getters.
	 */
	private static String warnings;
	private static String errors;
	
	/**
	 * The constructor
	 */
	public LxnetesBuildPlugin() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
		// Cleared so the bundle is loaded again after a restart.
		resourceBundle = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static LxnetesBuildPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 * @param key the resource key
	 * @return the resource message
	 */
	public static String getResourceString(String key) {
		// Relies on getDefault(), which is null before start and after stop.
		ResourceBundle bundle = getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 * @return the resource bundle
	 */
	public ResourceBundle getResourceBundle() {
		try {
			// A missing bundle leaves the field null, so each later call tries to load it again.
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle(this.getClass().getName());
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		return resourceBundle;
	}
	
	/** 
	 * Get the ImageDescriptor for a given image file in the plug-in directory
	 * (src folder or jar)
	 * @param path the path of the image to get
	 */
	public static ImageDescriptor getImageDescriptor (String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID,path);
	}

	/**
	 * Get the Display assigned to this app.
	 * Used a centralized place to get the display used for this app.
	 * @return Display
	 */
	public static Display getStandardDisplay() {
		// getDisplay() first checks if the current thread has an assigned display.
		// If yes, returns that otherwise it returns the default display, which is
		// the first one created.
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		return display;
	}

	/**
	 * @param withRootfs
	 * @param withUboot
	 * @param withKernel
	 * @param withKernelModules
	 * @param withApps
	 * @param platform
	 * @param useNFS
	 * @param nfsDir
	 * @param useTFTP
	 * @param tftpDir
	 * @param rootfsImgName
	 * @param ubootImgName
	 * @param kernelImgName
	 * @param envp
	 * @param dir
	 * @return
	 */
	public static int configure(boolean withRootfs, boolean withUboot, boolean withKernel, boolean withKernelModules, boolean withApps, String platform, boolean useNFS, String nfsDir, boolean useTFTP, String tftpDir, String rootfsImgName, String ubootImgName, String kernelImgName, String[] envp, File dir ) {
		// Null when no platform is given. configure then returns -1, and configureCommand has
		// already logged the reason.
		String directory = getDELDirectory(dir);
		String cmd = configureCommand(directory, withRootfs, withUboot, withKernel, withKernelModules, withApps, platform, useNFS, nfsDir, useTFTP, tftpDir, rootfsImgName, ubootImgName, kernelImgName );
		String version = LxnetesPlugin.getDefault().getDELVersion(directory);
		//If ESP version is 5 or greater, add color disable parameter
		if (version != null && version.length() > 0 && version.charAt(0) >= '5') {
			// Collect all the params in the same list
			List<String> envList = new ArrayList<String>();
			// Once a non-null envp is given, exec no longer inherits this process's environment.
			// So the current environment is copied in first, and the overrides are added after it.
			HashMap<String, String> environment= new HashMap<String, String>(System.getenv());
			// Get all environment variables
			String[] keys = environment.keySet().toArray(new String[environment.keySet().size()]);
			// Add all variables received to list
			for (int i = 0; i < keys.length; i++)
				envList.add(keys[i] + "=" + environment.get(keys[i]));
			if (envp != null) {
				// Merge params received as an argument with environment variables
				for (int i = 0; i < envp.length; i++)
					envList.add(envp[i]);
			}

			// Only the exact forms "ESP_NOCOLOR", "ESP_NOCOLOR=", "ESP_NOCOLOR=1" and
			// "ESP_NOCOLOR=0" are recognized, and only the first one found is removed. Any other
			// value stays in the list next to the new entry.
			if (envList.size() > 0 && (envList.contains(ESP_NOCOLOR) || envList.contains(ESP_NOCOLOR + "=") || envList.contains(ESP_NOCOLOR + "=1") || envList.contains(ESP_NOCOLOR + "=0"))) {
				// ESP_NOCOLOR variable is already set. Remove it to reset it to 1.
				int index = envList.indexOf(ESP_NOCOLOR);
				if (index == -1)
					index = envList.indexOf(ESP_NOCOLOR + "=");
				if (index == -1)
					index = envList.indexOf(ESP_NOCOLOR + "=1");
				if (index == -1)
					index = envList.indexOf(ESP_NOCOLOR + "=0");
				if (index != -1)
					envList.remove(index);
			}

			envList.add(ESP_NOCOLOR + "=" + 1);
			// Below version 5, or when no version is found, this block is skipped and envp reaches
			// exec unchanged. A null envp then inherits the current environment.
			envp = envList.toArray(new String[envList.size()]);
		}

		Process p = null;
		try {
			// Check cmd
			if (cmd == null)
				return -1;

			// cmd is passed as separate arguments, so a directory or value containing a space
			// stays in one argument.
			String[] args = splitCommand(cmd, LxnetesPlugin.completePath(directory) + MAKE_LXNETES_PRJ);
			if (dir == null)
				p = Runtime.getRuntime().exec( args, envp );
			else
				p = Runtime.getRuntime().exec( args, envp, dir );

			// close stdin to the process
			try {p.getOutputStream().close();} catch (IOException e) {}

			// Run the process, wait for it to finish, get output.
			int erno = 0;
			ProcessClosure closure = new ProcessClosure( p );
			closure.runBlocking(300000L);
			// Parsing runs before the exit check, so getWarnings and getErrors reflect this run on
			// success as well as on failure.
			parseConfigureOutput(closure.getOutput());
			erno = closure.getErrorNumber();
			
			String error = closure.getErrorOutput();
			// Any text on stderr counts as failure even with exit status 0. Every failure is
			// reported as -1, so a completed run returns only 0 or -1.
			if (erno != 0 || (error != null && error.length() > 0))
				erno = -1;
			if (erno != 0)
				logError("Error while creating/configuring project: \n" + error + "\n"+ errors, null);
			return erno;

		} catch (IOException e) {
			IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, 120, "Exception occurred executing command line.", e);
			logError(null, new CoreException(status));
			return -1;
		} catch (NoSuchMethodError e) {
			// the saved runtime does not exists in this platform
			String msg = "Digi ESP runtime does not support ";
			if (dir == null)
				msg += "an empty directory";
			else
				msg += "the directory " + dir.getPath();
			IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, 115, msg, e);
			logError(null, new CoreException(status));
			return -1;
		}
	}

	/**
	 * The SDK directory of the LxNETES project in the directory (the one it stores, e.g. when
	 * imported), or the one of the preferences for a directory of no such project.
	 */
	private static String getDELDirectory(File dir) {
		if (dir != null) {
			for (IContainer container : getWorkspace().getRoot().findContainersForLocationURI(dir.toURI())) {
				try {
					if (container instanceof IProject && hasLxNature((IProject) container))
						return ((LxNETESProjectNature) ((IProject) container).getNature(LxNETESProjectNature.NATURE_ID)).getDELDirectory();
				} catch (CoreException e) {
					logError("Reading the SDK directory of " + container.getName(), e);
				}
			}
		}
		return LxnetesPlugin.getDefault().getLxNETESDirPreference();
	}

	/**
	 * Splits a command built by configureCommand into the script path and its "--" options.
	 */
	private static String[] splitCommand(String cmd, String script) {
		List<String> args = new ArrayList<String>();
		args.add(script);
		String[] flags = cmd.substring(script.length()).split(" --");
		for (int i = 1; i < flags.length; i++)
			args.add("--" + flags[i]);
		return args.toArray(new String[args.size()]);
	}

	/**
	 * Parses the message coming from the configure command to find warnings and errors.
	 * @param output
	 * @return
	 */
	private static String[] parseConfigureOutput(String output) {
		String out = output;
		StringBuffer warnings = new StringBuffer();
		StringBuffer errors = new StringBuffer();
		// Null or empty output still resets both static fields to "". getWarnings and getErrors
		// report that as null.
		if (output == null || output.equals("")) {
			LxnetesBuildPlugin.warnings = warnings.toString();
			LxnetesBuildPlugin.errors = errors.toString();
			return new String[] {warnings.toString(), errors.toString()};
		}

		// ex: \e[1;31m[WARNING]:\e[0m Building kernel... warning confius.
		boolean found = false;
		// Matches a warning marker wrapped in color escape codes. In a Java regex, \e matches the
		// escape character (0x1B).
		Pattern p = Pattern.compile("((\\e)\\[1;31m\\[WARNING\\]:(\\e)\\[0m)");

		//Warnings with special characters
		Matcher m = p.matcher(out);
		while (m.find()) {
			found = true;
			int start = m.start();
			// The colored marker is ESC "[1;31m[WARNING]:" ESC "[0m", which is 1 + 6 + 10 + 1 + 3
			// = 21 characters. So start + 22 also drops the one character after it. The warning
			// text runs up to and including the next '\n'. The marker line must end with '\n',
			// since the end index comes from indexOf.
			warnings.append(out.substring(start + 22, out.indexOf('\n', start) + 1));
			out = out.substring(0, start) + out.substring(out.indexOf('\n', start) + 1);
			// The matcher is rebuilt on the text with the consumed line removed. The error search
			// below sees all text except the consumed warning lines.
			m = p.matcher(out);
		}

		// Plain markers are tried only when no colored warning was found, so output mixing both
		// kinds yields only the colored ones.
		if (!found) {
			//Warnings without special characters
			p = Pattern.compile("(\\[WARNING\\]:)");
			m = p.matcher(out);
			while (m.find()) {
				int start = m.start();
				// "[WARNING]:" is 10 characters, so start + 11 skips it plus the character that
				// follows.
				warnings.append(out.substring(start + 11, out.indexOf('\n', start) + 1));
				out = out.substring(0, start) + out.substring(out.indexOf('\n', start) + 1);
				m = p.matcher(out);
			}
		}

		found = false;
		//Errors with special characters
		p = Pattern.compile("((\\e)\\[1;31m\\[ERROR\\]:(\\e)\\[0m)");
		m = p.matcher(out);
		while (m.find()) {
			found = true;
			int start = m.start();
			// Unlike warnings, the '\n' is left out here, so several errors are joined without a
			// separator.
			errors.append(out.substring(start + 20, out.indexOf('\n', start)));
			out = out.substring(out.indexOf('\n', start) + 1);
			m = p.matcher(out);
		}

		if (!found) {
			// Errors without special characters
			p = Pattern.compile("(\\[ERROR\\]:)");
			m = p.matcher(out);
			while (m.find()) {
				int start = m.start();
				// "[ERROR]:" is 8 characters, so start + 9 skips it and one more character.
				errors.append(out.substring(start + 9, out.indexOf('\n', start)));
				out = out.substring(out.indexOf('\n', start) + 1);
				m = p.matcher(out);
			}
		}

		// Results go to the shared static fields that getWarnings and getErrors read. The returned
		// array holds the same two strings.
		LxnetesBuildPlugin.warnings = warnings.toString();
		LxnetesBuildPlugin.errors = errors.toString();
		return new String[] {warnings.toString(), errors.toString()};
	}

	/**
	 * Returns the warnings encountered while executing the mkproject command.
	 * Warnings will be erased with every new call to configure.
	 * @return
	 */
	public static String getWarnings() {
		// Read-and-clear: the first call drops the value, so a second call returns null until
		// configure runs again. An empty string is also reported as null.
		String w = warnings;
		warnings = null;
		if (w == null || w.length() <= 0)
			return null;
		return w;
	}
	
	/**
	 * Returns the errors encountered while executing the mkproject command.
	 * Errors will be erased with every new call to configure.
	 * @return
	 */
	public static String getErrors() {
		// Same read-and-clear rule as getWarnings.
		String e = errors;
		errors = null;
		if (e == null || e.length() <= 0)
			return null;
		return e;
	}
	
	/**
	 * Builds one command line: the ESP directory plus mkproject.sh, then the component flags in a
	 * fixed order, then --enable-platform=<platform>, then the optional NFS and TFTP dirs.
	 * Example: rootfs and kernel, platform p, NFS dir /n gives "<dir>mkproject.sh --with-rootfs
	 * --with-kernel --enable-platform=p --nfs-dir=/n".
	 */
	private static String configureCommand(String directory, boolean withRootfs, boolean withUboot, boolean withKernel, boolean withKernelModules, boolean withApps, String platform, boolean useNFS, String nfsDir, boolean useTFTP, String tftpDir, String rootfsImgName, String ubootImgName, String kernelImgName) {
		//Verify that this path is a valid directory.
		directory = LxnetesPlugin.completePath(directory);
		// The script name is appended directly to the completed directory, so that path has to end
		// with a separator.
		StringBuffer command = new StringBuffer( directory );
		command.append( MAKE_LXNETES_PRJ );
		if (withRootfs)
			command.append( WITH_ROOTFS );
		if (withUboot)
			command.append( WITH_UBOOT );
		if (withKernel)
			command.append( WITH_KERNEL );
		if (withKernelModules)
			command.append( WITH_KERNEL_MODULES );
		if (withApps)
			command.append( WITH_APPS );

		// The flag is appended before the platform check. If the platform is missing, the whole
		// buffer is discarded and null is returned.
		command.append( ENABLE_PLATFORM );

		if (platform != null && platform.length() > 0) {
			command.append( platform );
		} else {
			logError("Project has not a platform", null);
			return null;
		}
		
		//Add NFS param name
		if (useNFS && nfsDir != null && nfsDir.length() > 0) {
			command.append( ENABLE_NFSDIR );
			command.append( nfsDir );
		}
		
		//Add TFTP param name
		if (useTFTP && tftpDir != null && tftpDir.length() > 0) {
			command.append( ENABLE_TFTPDIR );
			command.append( tftpDir );
		}
		
		if(getDefault().isDebugging()) 
			System.out.println(command.toString());
		return command.toString();
	}

	/** 
	 * Log a warning into platform log
	 * @param warningMsg
	 * @param t
	 */
	public static void logWarning (String warningMsg, Throwable t) {
		// The "0" code in the Status creation is an all-purpose error code.
		IStatus status = new Status(IStatus.WARNING,PLUGIN_ID, 0, buildMessage("A warning", warningMsg, null), t);
		getDefault().getLog().log(status);
	}

	/**
	 * Log error into platform log
	 * @param errorMsg
	 * @param t
	 */
	public static void logError (String errorMsg, Throwable t) {
		// The "0" code in the Status creation is an all-purpose error code.
		IStatus status = new Status(IStatus.ERROR,PLUGIN_ID, 0, buildMessage("An error", errorMsg, null), t);
		getDefault().getLog().log(status);
	}

	/** 
	 * Build a message that can be by the appropriate log method
	 * @param severity
	 * @param msg
	 * @param t
	 * @return
	 */
	private static String buildMessage (String severity, String msg, Throwable t) {
		// Both loggers pass a null throwable, so only the header and message are built here. The
		// throwable travels in the Status instead.
		StringBuffer out = new StringBuffer();
		out.append(severity);
		out.append(" occurred in the " + PLUGIN_ID + " plug-in. \n");

		if (msg != null) {
			out.append (msg + " \n");
		}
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
	 * Uses ErrorDialog.openError() to display an error to the user.
	 * <br>Both the status and the message are output to the log.
	 * <br>The message is displayed in the dialog first followed by the status message.
	 * If the status message is the same as the dialog message then the dialog
	 * only displays one of the messages.
	 * 
	 * <br>The dialog displays a "Details" button if (status.isMultiStatus() == true).
	 * 
	 * @param shell
	 * @param title
	 * @param message
	 * @param s status
	 */
	public static void errorDialog (Shell shell, String title, String message, IStatus s) {
		// The status is logged before the dialog opens.
		getDefault().getLog().log(s);
		//Not sure if this is correct thing to do
		if (s != null && (message.equals(s.getMessage())) )
			message = null;
		// When the message equals the status message it has been set to null, so the dialog shows
		// the text only once.
		ErrorDialog.openError(
				shell, // Shell parent
				title, //dialog title
				message, // specific message (if null is passed then the message from the Istatus object is used)
				s       // status to supply the message or details if thrown
		);
	}

	/**
	 * Create an IStatus based on t and display it with ErrorDialog.openError()
	 * @param shell
	 * @param title = The title of the dialog
	 * @param message = The message to be displayed at the top of the dialog.
	 * @param t
	 */
	public static void errorDialog (Shell shell, String title, String message, Throwable t) {
		logError(null, t);
		IStatus status;
		if (t instanceof CoreException) {
			status = ((CoreException) t).getStatus();
			//Not sure if this is correct thing to do
			if (status != null && (message.equals(status.getMessage())) )
				message = null;
		} else
			status = new Status(Status.ERROR, PLUGIN_ID, -1, "Internal Error: ", t);


		// A throwable that is not a CoreException is wrapped in an ERROR status with code -1.
		ErrorDialog.openError(
				shell, // Shell parent
				title, //dialog title
				message, // specific message (if null is passed then the message from the Istatus object is used)
				status       // status to supply the message or details if thrown
		);
	}

	/**
	 * 
	 * @return IWorkspace
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns true if the project
	 * 1. is open AND
	 * 2. has LxNetesPrjNature
	 * 
	 * @return
	 */
	public static boolean hasLxNature(IProject project) {
		// Returns false for a closed project and when hasNature throws.
		boolean ok = false;
		try {
			ok = (project.isOpen() && project.hasNature("com.pelviza.lxnetes.build.LxNETESPrjNature"));
		} catch (CoreException e) {
			return ok;
		}
		return ok;
	}

	/**
	 * Get platforms available for the kernel.
	 * @return
	 */
	public String[] getKernelPlatforms() {
		// An empty cached array counts as not cached, so the directory is read again.
		if ( availableKernelPlatforms != null && availableKernelPlatforms.length > 0)
			return availableKernelPlatforms;
		return readKernelPlatforms();
	}

	/**
	 * Get platforms available for the rootfs
	 * @return
	 */
	public String[] getRootfsPlatforms() {
		if ( availableRootfsPlatforms != null && availableRootfsPlatforms.length > 0)
			return availableRootfsPlatforms;
		return readRootfsPlatforms();
	}

	/**
	 * Get platforms available for the bootloader
	 * @return
	 */
	public String[] getUBootPlatforms() {
		if ( availableUBootPlatforms != null && availableUBootPlatforms.length > 0)
			return availableUBootPlatforms;
		return readUBootPlatforms();
	}

	/**
	 * Check if the specified platform is valid.
	 * Platforms are valid if they are built components except applications.
	 * @param platform
	 * @param envPath
	 * @return
	 */
	public boolean isValidPlatform( String platform, String envPath ) {
		// Checks against the general list that the script prints, not against the per-component
		// config files.
		String[] platforms = getPlatforms(envPath);
		for (int i = 0; i < platforms.length; i++) {
			if (platforms[i].equals(platform))
				return true;
		}
		
		return false;
	}
	/**
	 * Check if the specified platform is valid in the ESP directory stored in preference store.
	 * Platforms are valid if they are built components except applications.
	 * @param platform
	 * @return
	 */
	public boolean isValidPlatform( String platform ) {
		return isValidPlatform(platform, LxnetesPlugin.getDefault().getLxNETESDirPreference());
	}

	/**
	 * Check if the specified platform is a valid kernel platform.
	 * @param platform
	 * @return
	 */
	public boolean isKernelPlatform( String platform ) {
		// All three component checks use that same general platform list.
		return isValidPlatform(platform);
	}

	/**
	 * Check if the specified platform is a valid rootfs platform.
	 * @param platform
	 * @return
	 */
	public boolean isRootfsPlatform( String platform ) {
		return isValidPlatform(platform);
	}

	/**
	 * Check if the specified platform is a valid uboot platform.
	 * @param platform
	 * @return
	 */
	public boolean isUBootPlatform( String platform ) {
		return isValidPlatform(platform);
	}

	/**
	 * Get the valid platforms available in the specified directory.
	 * @param envPath
	 * @return
	 */
	public String[] getPlatforms ( String envPath ) {
		// A cache hit needs a non-empty list and the same directory. The directory may match
		// either as given or completed, because lastDigiELDir is stored completed. Any other
		// directory runs the script again.
		if (availablePlatforms != null && availablePlatforms.length > 0 &&
		   (envPath.equals(lastDigiELDir) || LxnetesPlugin.completePath(envPath).equals(lastDigiELDir))){//Do not run the script again
			return availablePlatforms;
		} else {
			//Read the supported platforms again.
			availablePlatforms = readPlatforms(envPath);
			return availablePlatforms;
		}
	}

	/**
	 * Get the platforms available in the directory defined in preference store.
	 * @return
	 */
	public String[] getPlatforms() {
		return getPlatforms(LxnetesPlugin.getDefault().getLxNETESDirPreference());
	}

	/**
	 * 
	 * @param envPath
	 * @return
	 */
	public String[] getPlatformCompleteNames(String envPath) {
		// Same length and order as getPlatforms(envPath).
		String[] list = getPlatforms(envPath);
		String[] platforms = new String[list.length];
		
		for (int i = 0; i < list.length; i++) {
			platforms[i] = getPlatformCompleteName(list[i]);
			if(isDebugging())
				System.out.println(list[i] + " --> " + platforms[i]);
		}
		
		return platforms;
	}

	public String[] getPlatformCompleteNames() {
		return getPlatformCompleteNames(LxnetesPlugin.getDefault().getLxNETESDirPreference());
	}

	/**
	 * 
	 * @param name
	 * @return
	 */
	public String getPlatformCompleteName(String name) {
		// Never null: an unknown name gets an entry whose complete name equals the name.
		return getPlatformInfo().getPlatform(name).getCompleteName();
	}

	/**
	 * 
	 * @param completeName
	 * @return
	 */
	public String getPlatformName(String completeName) {
		return getPlatformInfo().getPlatformId(completeName);
	}

	/**
	 * 
	 * @param completeName
	 * @return
	 */
	public String getPlatformToolchain(String completeName) {
		// getPlatformName gives "" rather than null for an unknown name. That case reaches
		// getPlatformToolchain with "" and gets DEFAULT_TOOLCHAIN.
		String id = getPlatformName(completeName);
		if(id != null)
			return getPlatformInfo().getPlatformToolchain(id);
		return "";
	}

	/**
	 * Loaded once, on first use. A load failure is ignored, and any entries added before the
	 * failure are kept. After that, lookups of unknown names fall back to defaults.
	 */
	private PlatformInfo getPlatformInfo() {
		if(platformInfo == null) {
			platformInfo = new PlatformInfo();
			try {
				platformInfo.getInfo();
			} catch (CoreException e) {
				//Ignored
			}
		}
		
		return platformInfo;
	}
	
	/**
	 * Read the available platforms for Kernel and store them in an array.
	 * @return
	 */
	private String[] readKernelPlatforms() {
		String lxnetesDir = LxnetesPlugin.getDefault().getLxNETESDirPreference();
		//Verify that this path is a valid directory.
		lxnetesDir = LxnetesPlugin.completePath( lxnetesDir );

		String configDir = LxnetesPlugin.completePath( lxnetesDir + "kernel/configs");
		// matches() requires the whole file name to fit. Example: "config-kernel-abc1" yields
		// "abc1", while "config-kernel-abc1.old" is skipped. The first pass counts matches and the
		// second fills an array of exactly that size. Order follows File.list, which is not
		// sorted.
		Pattern p = Pattern.compile("config-kernel-([a-zA-Z0-9]+)");
		Matcher m = p.matcher("");
		File file = new File(configDir);
		String[] list = file.list();
		int numPlatforms = 0;
		
		// list is null when the configs directory is missing or unreadable. In that case the cache
		// is left as it was and an empty array is returned.
		if (list != null){
			for (int i = 0; i < list.length; i++){
				if ( m.reset(list[i]).matches() )
					numPlatforms++;
			}
			availableKernelPlatforms = new String[numPlatforms];
			numPlatforms = 0;
			for (int i = 0; i < list.length; i++){
				if ( m.reset(list[i]).matches() ) {
					availableKernelPlatforms[numPlatforms] = m.group(1);
					numPlatforms++;
				}
			}
			return availableKernelPlatforms;
		}
		
		return new String[0];
	}

	/**
	 * Read the available platforms for Rootfs and store them in an array.
	 * @return
	 */
	private String[] readRootfsPlatforms() {
		String lxnetesDir = LxnetesPlugin.getDefault().getLxNETESDirPreference();
		//Verify that this path is a valid directory.
		lxnetesDir = LxnetesPlugin.completePath( lxnetesDir );

		String configDir = LxnetesPlugin.completePath( lxnetesDir + "rootfs/configs");
		Pattern p = Pattern.compile("config-rootfs-([a-zA-Z0-9]+)");
		Matcher m = p.matcher("");
		File file = new File(configDir);
		String[] list = file.list();
		int numPlatforms = 0;
		
		if (list != null){
			for (int i = 0; i < list.length; i++){
				if ( m.reset(list[i]).matches() )
					numPlatforms++;
			}
			availableRootfsPlatforms = new String[numPlatforms];
			numPlatforms = 0;
			for (int i = 0; i < list.length; i++){
				if ( m.reset(list[i]).matches() ) {
					availableRootfsPlatforms[numPlatforms] = m.group(1);
					numPlatforms++;
				}
			}
			return availableRootfsPlatforms;
		}
		
		return new String[0];
	}

	/**
	 * Read the available platforms for UBoot and store them in an array.
	 * @return
	 */
	private String[] readUBootPlatforms() {
		String[] configPlatforms = null;
		String[] headerPlatforms = null;
		String lxnetesDir = LxnetesPlugin.getDefault().getLxNETESDirPreference();
		//Verify that this path is a valid directory.
		lxnetesDir = LxnetesPlugin.completePath( lxnetesDir );
		
		// Both config-uboot-* and header-uboot-* files are looked for in this same configs
		// directory.
		String configDir = LxnetesPlugin.completePath( lxnetesDir + "bootloader/configs");
		Pattern p = Pattern.compile("config-uboot-([a-zA-Z0-9]+)");
		Matcher m = p.matcher("");
		File file = new File(configDir);
		String[] list = file.list();
		int numPlatforms = 0;
		
		if (list != null){
			for (int i = 0; i < list.length; i++){
				if ( m.reset(list[i]).matches() )
					numPlatforms++;
			}
			configPlatforms = new String[numPlatforms];
			numPlatforms = 0;
			for (int i = 0; i < list.length; i++){
				if ( m.reset(list[i]).matches() ){
					configPlatforms[numPlatforms] = m.group(1);
					numPlatforms++;
				}
			}
		}

		p = Pattern.compile("header-uboot-([a-zA-Z0-9]+)");
		m = p.matcher("");
		numPlatforms = 0;
		
		if (list != null){
			for (int i = 0; i < list.length; i++){
				if ( m.reset(list[i]).matches() )
					numPlatforms++;
			}
			headerPlatforms = new String[numPlatforms];
			numPlatforms = 0;
			for (int i = 0; i < list.length; i++){
				if ( m.reset(list[i]).matches() ) {
					headerPlatforms[numPlatforms] = m.group(1);
					numPlatforms++;
				}
			}

			// If either pattern finds nothing, an empty array is returned and the cache is not
			// touched.
			if (headerPlatforms == null || configPlatforms == null || headerPlatforms.length == 0 || configPlatforms.length == 0)
				return new String[0];

			//count the platforms that have both a config and a header file
			numPlatforms = 0;
			// Keeps only platforms that have both files, in config-file order. The break counts
			// each config entry once even if a header name repeats. Example: configs {a, b, c} and
			// headers {c, a} give {a, c}.
			for (int i = 0; i < configPlatforms.length; i++)
				for (int j = 0; j < headerPlatforms.length; j++)
					if(configPlatforms[i].equals(headerPlatforms[j])){
						numPlatforms++;
						break;
					}

			availableUBootPlatforms = new String[numPlatforms];
			numPlatforms = 0;
			for (int i = 0; i < configPlatforms.length; i++)
				for (int j = 0; j < headerPlatforms.length; j++)
					if(configPlatforms[i].equals(headerPlatforms[j])){
						availableUBootPlatforms[numPlatforms] = configPlatforms[i];
						numPlatforms++;
						break;
					}

			return availableUBootPlatforms;
		}
		
		return new String[0];
	}

	/**
	 * Get the valid platforms from ESP installation.
	 * Valid platforms are components except for 'applications'.
	 * @param path
	 * @return
	 */
	private String[] readPlatforms(String path) {
		//Getting available platforms
		String platforms = "";
		// Set before the script check, so a directory without the script is still recorded. Its
		// empty result never hits the cache.
		lastDigiELDir = LxnetesPlugin.completePath(path); //store with last ending '/'
		//Do nothing if the script does not exists in the directory
		if(!new File(lastDigiELDir + MAKE_LXNETES_PRJ).exists())
			return new String[0];
		// Runs "mkproject.sh -l". The argument-array form keeps the path as one argument even if
		// it contains spaces.
		String command[] = {lastDigiELDir + MAKE_LXNETES_PRJ, "-l"};
		if(isDebugging()) System.out.println(command[0] + " " + command[1]);
		Process p = null;

		try {
			p = Runtime.getRuntime().exec(command);
			// The exit code is taken after the process ends. Stdout is still kept when the exit
			// code is non-zero.
			p.waitFor();
			int erno = p.exitValue();
			InputStream stream = p.getInputStream();
			int c;
			String e = "";
			// Each byte becomes one char, so only single-byte output comes through unchanged.
			while((c = stream.read()) > -1) {
				e += (char)c;
			}
			platforms = e;
			
			// On a non-zero exit the stderr text is logged, and whatever stdout held is still
			// parsed below.
			if (erno != 0) {
				InputStream errorStream = p.getErrorStream();
				e = "";
				while((c = errorStream.read()) > -1) {
					e += (char)c;
				}
				logError("Error getting available platforms: " + e, null);
			}
		} catch (IOException e) {
			if(p != null)
				p.destroy();
			IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, 120, "Exception occurred executing command line.", e);
			logError(null, new CoreException(status));
			errorDialog(LxnetesBuildPlugin.getDefault().getWorkbench().
					getDisplay().getActiveShell(), "Error getting available platforms", e.getMessage(), status);
		} catch (InterruptedException e) {
			if(p != null)
				p.destroy();
			IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, 120, "Exception occurred executing command line.", e);
			logError(null, new CoreException(status));
			errorDialog(LxnetesBuildPlugin.getDefault().getWorkbench().
					getDisplay().getActiveShell(), "Error getting available platforms",
					e.getMessage() != null ? e.getMessage() : status.getMessage(), status);
		}
		//If there is at least one platform
		if(platforms != null && platforms.length() > 0) {
			//Split the string that we received
			platforms = platforms.split("\\n")[0];
			if(isDebugging())
				System.out.println(platforms);
			// Only the first output line counts, split on single spaces. Example: "a b  c" gives
			// "a", "b", "", "c".
			return platforms.split("\\ ");
		}
		
		return new String[0];
	}
	
	/**
	 * Maps a platform id to its DevicePlatform. Filled from the platforms file and extended with
	 * default entries on lookup.
	 */
	private class PlatformInfo {
		
		private Map<String, DevicePlatform> fPlatforms = new HashMap<String, DevicePlatform>(10);
		
		/**
		 * Unknown names are added with the name as their complete name and DEFAULT_TOOLCHAIN, so
		 * lookups also grow the map.
		 */
		protected DevicePlatform getPlatform(String name) {
			if (fPlatforms.size() > 0 && fPlatforms.containsKey(name)) {
				return fPlatforms.get(name);
			}
			
			fPlatforms.put(name, new DevicePlatform(name, name, DEFAULT_TOOLCHAIN));
			return fPlatforms.get(name);
		}
		
		/**
		 * Matches the complete name case-insensitively and returns "" when nothing matches, never
		 * null. If two entries share a complete name, which one wins depends on HashMap order.
		 */
		protected String getPlatformId(String completeName) {
			DevicePlatform[] pls = fPlatforms.values().toArray(new DevicePlatform[fPlatforms.values().size()]);
			for (int i = 0; i < pls.length; i++) {
				if(pls[i].getCompleteName().equalsIgnoreCase(completeName))
					return pls[i].getName();
			}
			return "";
		}
		
		protected String getPlatformToolchain(String name) {
			if (fPlatforms.size() > 0 && fPlatforms.containsKey(name)) {
				return fPlatforms.get(name).getToolchain();
			}
			
			fPlatforms.put(name, new DevicePlatform(name, name, DEFAULT_TOOLCHAIN));
			return fPlatforms.get(name).getToolchain();
		}

		/**
		 * Do things required for filling values
		 * @param root
		 * @throws CoreException
		 */
		protected void initializeFromXML(Element root) throws CoreException {
			// The root name is compared case-insensitively. Only direct <platform> children are
			// read; deeper or other elements are ignored.
			if (!root.getNodeName().equalsIgnoreCase("platforms")) {
				throw getInvalidFormatPlatformsException("Invalid platforms XML file.", null);
			}
			
			NodeList list = root.getChildNodes();
			int length = list.getLength();
			for (int i = 0; i < length; ++i) {
				Node node = list.item(i);
				short type = node.getNodeType();
				if (type == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					String nodeName = element.getNodeName();
					if (nodeName.equalsIgnoreCase("platform")) {
						setStringAttribute(element);
					}
				}
			}
		}

		/**
		 * Get root <platform> properties
		 * @param element
		 * @throws CoreException
		 */
		protected void setStringAttribute(Element element) throws CoreException {
			String id = getIdAttribute(element);
			String name = getNameAttribute(element);
			String toolchain = getToolchainAttribute(element);
			setAttribute(id, name, toolchain);
		}

		/**
		 * Get attribute of a XML node
		 * @param element
		 * @param name
		 * @return
		 * @throws CoreException
		 */
		protected String getAttribute(Element element, String name) throws CoreException {
			String val = element.getAttribute(name);
			if (val == null) {
				throw getInvalidFormatPlatformsException("Invalid platforms XML file.", null);
			}
			return val;
		}

		/**
		 * Get id attribute of a XML node
		 * @param element
		 * @return
		 * @throws CoreException
		 */
		protected String getIdAttribute(Element element) throws CoreException {
			return getAttribute(element, "id");
		}

		/**
		 * Get name attribute of a XML node
		 * @param element
		 * @return
		 * @throws CoreException
		 */
		protected String getNameAttribute(Element element) throws CoreException {
			return getAttribute(element, "name");
		}

		/**
		 * Get toolchain attribute of a XML node
		 * @param element
		 * @return
		 * @throws CoreException
		 */
		protected String getToolchainAttribute(Element element) throws CoreException {
			return getAttribute(element, "toolchain");
		}

		/**
		 * Do things required for filling values
		 * @param id
		 * @param name
		 * @param toolchain
		 */
		protected void setAttribute(String id, String name, String toolchain) {
			// A null name removes the id. A repeated id replaces the earlier entry, so the last
			// one in the file wins.
			if (name == null) {
				fPlatforms.remove(id);
			} else {
				fPlatforms.put(id, new DevicePlatform(id, name, toolchain));
			}
		}

		/**
		 * 
		 * @throws CoreException
		 */
		protected void getInfo() throws CoreException {
			String filePath;
			try {
				filePath = WorkbenchPlugin.getFileDirPath(LxnetesBuildPlugin.this.getBundle(),
						new Path("platforms.xml").toOSString());
			} catch (IOException e1) {
				throw getInvalidFormatPlatformsException(
						e1.toString() + " occurred while reading platforms file: " + "platforms.xml", e1);
			}

			File file = filePath == null ? null : new File(filePath);
			if (file != null && file.exists()) {
				InputStream stream = null;
				try {
					stream = new FileInputStream(file);
					createInfoFromXML(stream);
				} catch (FileNotFoundException e) {
					throw getInvalidFormatPlatformsException(
							e.toString() + " occurred while reading platforms file: " + "platforms.xml", e);
				} catch (SAXException e) {
					throw getInvalidFormatPlatformsException(
							e.toString() + " occurred while reading platforms file: " + "platforms.xml", e);
				} catch (ParserConfigurationException e) {
					throw getInvalidFormatPlatformsException(
							e.toString() + " occurred while reading platforms file: " + "platforms.xml", e);
				} catch (IOException e) {
					throw getInvalidFormatPlatformsException(
							e.toString() + " occurred while reading platforms file: " + "platforms.xml", e);
				} finally {
					// A close failure here replaces any exception already being thrown from the
					// try block.
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							throw getInvalidFormatPlatformsException(
									e.toString() + " occurred while reading platforms file: " + "platforms.xml",
									e);
						}
					}
				}
			} else {
				throw getInvalidFormatPlatformsException("Platforms file " + "platforms.xml" + " does not exist.", null);
			}
		}
		
		/**
		 * 
		 * @param stream
		 * @throws CoreException
		 * @throws ParserConfigurationException
		 * @throws IOException
		 * @throws SAXException
		 */
		protected void createInfoFromXML(InputStream stream) throws CoreException, ParserConfigurationException, IOException, SAXException {
			Element root = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors. Fatal errors still come out
			// as SAXException.
			parser.setErrorHandler(new DefaultHandler());
			root = parser.parse(new InputSource(stream)).getDocumentElement();
			initializeFromXML(root);
		}

		/**
		 * Return an exception caused by malformed XML file
		 * @param message
		 * @param e
		 * @return
		 */
		private CoreException getInvalidFormatPlatformsException(String message, Throwable e) {
			// All platform-file failures use status code 5012.
			return new CoreException((new Status(IStatus.ERROR, LxnetesBuildPlugin.PLUGIN_ID, 5012, message,
					e)));
		}
		
	}
	
	/**
	 * name is the key used in fPlatforms; completeName is what getPlatformId matches against.
	 */
	private class DevicePlatform {

		String name;
		String completeName;
		String toolchain;

		DevicePlatform(String name, String completeName, String toolchain) {
			this.name = name;
			this.completeName = completeName;
			this.toolchain = toolchain;
		}
		
		String getName() {
			return name;
		}
		
		String getCompleteName() {
			return completeName;
		}
		
		String getToolchain() {
			return toolchain;
		}
		
	}
}
