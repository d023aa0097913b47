package com.pelviza.lxnetes.ui;

import com.pelviza.lxnetes.ui.views.ViewManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class LxUiPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.pelviza.lxnetes.ui"; //$NON-NLS-1$
	
	// The shared instance.
	private static LxUiPlugin plugin;
	// Resource bundle.
	private static ResourceBundle resourceBundle;
	// View manager.
	private ViewManager viewManager;
	
	/**
	 * The constructor.
	 */
	public LxUiPlugin() {
		super();
	}

	/*
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start() succeeds, so getDefault() stays null until the plug-in is
		// fully started.
		plugin = this;
	}

	/*
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The view manager is shut down before super.stop() so it still runs while the bundle is
		// active.
		if (viewManager != null)
			viewManager.shutdown();
		super.stop(context);
		plugin = null;
		// Both statics are cleared so that a later start loads the bundle again and does not reuse
		// the stale one.
		resourceBundle = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static LxUiPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the view manager to be used by ViewParts.
	 * @return View manager.
	 */
	public ViewManager getViewManager() {
		// The manager is created on first use and reused until stop().
		if (viewManager == null)
			viewManager = new ViewManager();

		return viewManager;
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// This only works while the plug-in is started. Before that, and after stop(),
		// getDefault() is null and this call throws.
		ResourceBundle bundle = LxUiPlugin.getDefault().getResourceBundle();
		try {
			// If the bundle or the key is missing, the key itself comes back, so "foo" yields
			// "foo".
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
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle(this.getClass().getName());
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		return resourceBundle;
	}

	/**
	 * Returns the image descriptor associated with the given relative path.
	 * @param path Relative path.
	 * @return Image descriptor or <code>null</code>.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(LxUiPlugin.PLUGIN_ID, path);
	}
	
	/**
	 * Logs this as a warning.
	 */
	public static void logWarning(String warningMsg, Throwable t) {
		IStatus status = null;	
		// The throwable goes to the Status and not into the text, which keeps the stack trace out
		// of the message.
		status = new Status(IStatus.WARNING, PLUGIN_ID, 0, buildMessage("A warning", warningMsg, null), t); //$NON-NLS-1$
		getDefault().getLog().log(status);
	}
	
	/**
	 * Logs this as an error.
	 */
	public static void log(String errorMsg, Throwable t) {
		IStatus status = null;	
		status = new Status(IStatus.ERROR, PLUGIN_ID, 0, buildMessage("An error", errorMsg, null), t); //$NON-NLS-1$
		getDefault().getLog().log(status);
	}
	
	/**
	 * Logs this error as an error
	 * 
	 * @param errorMsg error message
	 * @param t throwable, if null the exception object is not logged.
	 */
	public static void logError(String errorMsg, Throwable t) {
		// Unlike log(), the status code here is IStatus.ERROR and not 0.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Error occurred in the com.pelviza.lxnetes.ui plug-in. \n" + errorMsg, t)); //$NON-NLS-1$
	}
	
	/**
	 * Builds the message for the status object.
	 * 
	 * @param severity the severity (e.g. warning) string
	 * @param msg status message
	 * @param t throwable
	 * 
	 * @return the message for the status object
	 */
	private static String buildMessage(String severity, String msg, Throwable t) {
		StringBuffer out = new StringBuffer();
		out.append(severity);
		out.append(" occurred in the com.pelviza.lxnetes.ui plug-in. \n"); //$NON-NLS-1$
		// Write custom message.
		if (msg != null)
			out.append(msg + " \n"); //$NON-NLS-1$
		// Write message from throwable (if specified).
		if (t != null) {
			out.append(t.toString());
			StringWriter sw = new StringWriter();
			PrintWriter  pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			out.append(sw.getBuffer().toString());
		}
		return out.toString();
	}
	
    /**
     * Gets the standard display to be used. The method first checks, if
     * the thread calling this method has an associated display. If so, this
     * display is returned. Otherwise the method returns the default display.
     */
    public static Display getStandardDisplay() {
        Display display;
        // Display.getCurrent() is null when the calling thread is not a UI thread.
        display = Display.getCurrent();
        if (display == null)
            display = Display.getDefault();
        return display;
    }
}
