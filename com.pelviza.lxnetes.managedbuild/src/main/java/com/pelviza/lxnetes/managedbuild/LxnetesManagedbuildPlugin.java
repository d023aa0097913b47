package com.pelviza.lxnetes.managedbuild;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class LxnetesManagedbuildPlugin extends AbstractUIPlugin
{	
	// The plug-in ID
	public static final String PLUGIN_ID = "com.pelviza.lxnetes.managedbuild"; //$NON-NLS-1$
	public static final String MANAGED_MAKE_PROJECT_ID = "com.pelviza.lxnetes.managedbuild.lxnetesManagedProject"; //$NON-NLS-1$
	
	/** QualifiedName to store the lxnetes environment path */
	public static final QualifiedName lxnetesEnvPath = new QualifiedName(
			 "com.pelviza.lxnetes.managedbuild.EnvConf", "lxnetesEnvPath"); //$NON-NLS-1$ //$NON-NLS-2$

	/** toolchain directory */
	public static final QualifiedName toolchainDir = new QualifiedName(
			"com.pelviza.lxnetes.managedbuild.EnvConf", "toolchainDir"); //$NON-NLS-1$ //$NON-NLS-2$

	/** architecture */
	public static final QualifiedName arch = new QualifiedName(
			"com.pelviza.lxnetes.managedbuild.EnvConf", "architecture"); //$NON-NLS-1$ //$NON-NLS-2$

	/** target */
	public static final QualifiedName target = new QualifiedName(
			"com.pelviza.lxnetes.managedbuild.EnvConf", "target"); //$NON-NLS-1$ //$NON-NLS-2$

	/** separator for path and bin part of toolchain label */
	public static final QualifiedName separator = new QualifiedName(
			"com.pelviza.lxnetes.managedbuild.EnvConf", "separator"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/** selected default toolchain (eclipse managed build toolchain)*/
	public static final QualifiedName selectDefToolchain = new QualifiedName(
			"com.pelviza.lxnetes.managedbuild.EnvConf", "selectDefToolchain"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/** platform which will be used for the .conf files compile */
	public static final QualifiedName platform = new QualifiedName(
			"com.pelviza.lxnetes.managedbuild.EnvConf", "platform"); //$NON-NLS-1$ //$NON-NLS-2$
	
	/** flag for installation feature */
	public static final QualifiedName installSel = new QualifiedName(
			"com.pelviza.lxnetes.managedbuild.Install", "installSel"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Values are stored and found by qualifier plus local name. Renaming either part loses access
	 * to values stored earlier under these keys.
	 */
	public static final QualifiedName installDir = new QualifiedName( // installation dir
			"com.pelviza.lxnetes.managedbuild.Install", "installDir"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final QualifiedName ownerPermissions = new QualifiedName(
			"com.pelviza.lxnetes.managedbuild.Install", "ownerPermissions"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final QualifiedName groupPermissions = new QualifiedName(
			"com.pelviza.lxnetes.managedbuild.Install", "groupPermissions"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final QualifiedName otherPermissions = new QualifiedName(
			"com.pelviza.lxnetes.managedbuild.Install", "otherPermissions"); //$NON-NLS-1$ //$NON-NLS-2$
	
	// The shared instance
	private static LxnetesManagedbuildPlugin plugin;
	
	private ResourceBundle resourceBundle;

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// The shared instance is set only after super.start() succeeds.
		plugin = this;
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception
	{
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 */
	public static LxnetesManagedbuildPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key)
	{
		// Works only while the plug-in is started, since getDefault() is null before start() and
		// after stop(). A missing bundle or key returns the key itself.
		ResourceBundle bundle = LxnetesManagedbuildPlugin.getDefault().getResourceBundle();
		try
		{ return (bundle != null) ? bundle.getString(key) : key; }
		catch (MissingResourceException e)
		{ return key; }
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle()
	{
		try
		{
			// The bundle is named after this class
			// (com.pelviza.lxnetes.managedbuild.LxnetesManagedbuildPlugin). When it is missing the
			// field stays null, so the lookup is retried on every call.
			if (null == resourceBundle)
			{ resourceBundle = ResourceBundle.getBundle(getClass().getName()); }
		}
		catch (MissingResourceException e)
		{
			// if a resource bundle properties file is missing
			// it is handled by returning the resource key text
			resourceBundle = null;
		}
		return resourceBundle;
	}


	/** Returns an image descriptor for the image file at the given
	plug-in relative path */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	/**
	* Logs the specified message and exception in the 'Error Log'.
	*/
	public static void logWarning(String warningMsg, Throwable t)
	{
		IStatus status = new Status(IStatus.WARNING, LxnetesManagedbuildPlugin.PLUGIN_ID,
		0, buildMessage("A warning", warningMsg, null), t);
		
		LxnetesManagedbuildPlugin.getDefault().getLog().log(status);
	}
	
	/**
	 * Logs the specified message and exception in the 'Error Log'.
	 */
	public static void logError(String errorMsg, Throwable t)
	{
		// buildMessage() gets no throwable because the throwable goes to the Status itself, which
		// keeps the stack trace from being written twice.
		IStatus status = new Status(IStatus.ERROR, LxnetesManagedbuildPlugin.PLUGIN_ID,
		0, buildMessage("An error", errorMsg, null), t);
		
		LxnetesManagedbuildPlugin.getDefault().getLog().log(status);
	}
	
	/**
	 * Builds a message that can be added to log output.
	 * msglevel: "An error", "A warning", etc.
	 */
	private static String buildMessage(String msgLevel, String msg, Throwable t)
	{
		StringBuffer out = new StringBuffer();
		out.append(msgLevel);
		// e.g. "An error occurred in the com.pelviza.lxnetes.managedbuild plug-in. \n", then the
		// message and the stack trace, each only when non-null.
		out.append(" occurred in the "+PLUGIN_ID+" plug-in. \n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (msg != null)
			out.append(msg + " \n"); //$NON-NLS-1$
		if (t != null)
		{
			out.append(t.toString());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			out.append(sw.getBuffer().toString());
		}
		return out.toString();
	}


	public static void errorDialog(Shell shell, String windowTitle, String message, IStatus s)
	{
		LxnetesManagedbuildPlugin.getDefault().getLog().log(s);
		// The dialog message is dropped when it equals the status message, so the same text is not
		// shown twice. message must be non-null whenever s is.
		if (s != null && message.equals(s.getMessage()))
		{
			message = null;
		}
		ErrorDialog.openError(shell, windowTitle, message, s);
	}

	public static void errorDialog(Shell shell, String windowTitle, String message, Throwable t)
	{
		// The throwable is logged before the dialog opens. Anything other than a CoreException is
		// wrapped in an ERROR status with code -1.
		LxnetesManagedbuildPlugin.logError(null, t);
		
		IStatus status;
		if (t instanceof CoreException)
		{
			status = ((CoreException)t).getStatus();
			if (status != null && message.equals(status.getMessage()))
				message = null;
		}
		else
		{
			status = new Status(IStatus.ERROR, LxnetesManagedbuildPlugin.PLUGIN_ID,
			-1, "Internal Error: ", t); //$NON-NLS-1$
		}
		ErrorDialog.openError(shell, windowTitle, message, status);
	}


	public static IWorkspace getWorkspace()
	{
		return ResourcesPlugin.getWorkspace();
	}
	
	public static Display getStandardDisplay()
	{
		// getCurrent() is null off the UI thread, and the default display is used then.
		Display display = Display.getCurrent();
		if (display == null)
		{
			display = Display.getDefault();
		}
		return display;
	}
	
	public static boolean hasLxManagedNature(IProject project)
	{
		boolean ok = false;
		try
		{ ok = (project.isOpen() && project.hasNature("com.pelviza.lxnetes.managedbuild.LxNETESManagedPrjNature")); } //$NON-NLS-1$
		catch (CoreException e	)
		{ ok = false; }
		return ok;
	}
}
