/*
 * Plug-in activator for the sample-projects bundle. start records the running instance as the
 * static default, and stop shuts down any sample project manager before clearing it. Static
 * helpers reach the workspace, the SWT display, image descriptors and localized strings. They log
 * warnings and errors through the default instance's log, so those calls need the plug-in started.
 * The class also maps the three project-type names to their display descriptions and back.
 */
package com.pelviza.lxnetes.projects.sample;

import com.pelviza.lxnetes.managedbuild.LxnetesManagedbuildPlugin;
import com.pelviza.lxnetes.projects.sample.internal.core.SampleProjectManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class LxPrjSamplesPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.pelviza.lxnetes.projects.sample"; //$NON-NLS-1$
	/**
	 * Project-type names; each pairs with the description constant of the same kind below, and the
	 * two lookup methods map between them.
	 */
	public static final String EXECUTABLES_WZ 		= "Executable"; //$NON-NLS-1$
	public static final String STATIC_LIB_WZ 		= "StaticLib"; //$NON-NLS-1$
	public static final String SHARED_LIB_WZ 		= "SharedLib"; //$NON-NLS-1$
	public static final String EXECUTABLES_DESCRIPTION_WZ 	= "Digi EL Executable"; //$NON-NLS-1$
	public static final String STATIC_LIB_DESCRIPTION_WZ 	= "Digi EL Static Library"; //$NON-NLS-1$
	public static final String SHARED_LIB_DESCRIPTION_WZ 	= "Digi EL Shared Library"; //$NON-NLS-1$	
	
	//Plugin manager
	private static LxPrjSamplesPlugin plugin;
	// The resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * Created lazily by getSampleProjectManager, and shut down in stop only if it was ever
	 * created.
	 */
	private SampleProjectManager fSamplesManager;
	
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

		if (fSamplesManager != null){
			fSamplesManager.shutdown();
		}
		super.stop(context);
		plugin = null;
	}

	/**
	 * Retrieve plugin manager instance
	 */
	public static LxPrjSamplesPlugin getDefault() {
		return plugin;
	}

	public static String getResourceString(String key) {
		
		// Keys are looked up in the managed-build plug-in's bundle, not in this plug-in's
		// getResourceBundle; a null bundle or a missing key returns the key itself.
		ResourceBundle bundle = LxnetesManagedbuildPlugin.getDefault().getResourceBundle();
		
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
	/**
	 * Returns the plugin's resource bundle
	 */
	public ResourceBundle getResourceBundle() {
		
		try {
			// A failed load leaves the field null, so each later call tries to load the bundle
			// again.
			if (resourceBundle == null){
				resourceBundle = ResourceBundle.getBundle(getClass().getName());
			}
		}catch (MissingResourceException x) {
			resourceBundle = null;
		}
		
		return resourceBundle;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public static Display getStandardDisplay() {
		
		Display display;
		// getCurrent is null off the UI thread, so the default display is used instead.
		display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}

	public static IWorkspace getWorkspace() {
		
		return ResourcesPlugin.getWorkspace();
	}

	public static void logWarning(String warningMsg, Throwable t) {

		// buildMessage gets null for its throwable here, so the trace is not put in the message
		// text and t travels only in the Status; getDefault() must be non-null, that is, between
		// start and stop.
		IStatus status = new Status(IStatus.WARNING, PLUGIN_ID, 0, buildMessage("A warning", warningMsg, null), t); //$NON-NLS-1$
		getDefault().getLog().log(status);
	}

	public static void logError(String errorMsg, Throwable t) {		
		
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, 0, buildMessage("An error", errorMsg, null), t); //$NON-NLS-1$
		getDefault().getLog().log(status);
	}

	/**
	 * Gives e.g. "An error occurred in the com.pelviza.lxnetes.projects.sample plug-in." followed by
	 * msg; the trace is appended only when t is non-null.
	 */
	private static String buildMessage(String severity, String msg, Throwable t) {	
		
		StringBuffer out = new StringBuffer();
		out.append(severity);
		out.append(" occurred in the "); //$NON-NLS-1$
		out.append(PLUGIN_ID);
		out.append(" plug-in. \n");  //$NON-NLS-1$
		
		// A null msg is skipped, leaving only the header line with its trailing newline.
		if (msg != null) {
			out.append(msg + " \n");  //$NON-NLS-1$
		}
		
		if (t != null) {
			out.append(t.toString());
			// The stack trace is captured through a PrintWriter over a StringWriter and appended
			// after t's toString text.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter (sw);
			t.printStackTrace(pw);
			out.append(sw.getBuffer().toString());
		}
		
		return out.toString();
	}	

	public SampleProjectManager getSampleProjectManager() {
		
		if (fSamplesManager == null){
			fSamplesManager = new SampleProjectManager();
		}
		return fSamplesManager;
	}

	public static String getProjectTypeDescription(String name){
	
		// Uses name.equals, so a null name throws NullPointerException, and an unknown name
		// returns null; for example, "SharedLib" gives "Digi EL Shared Library".
		if (name.equals(LxPrjSamplesPlugin.EXECUTABLES_WZ)){
			return LxPrjSamplesPlugin.EXECUTABLES_DESCRIPTION_WZ;
		}	else if (name.equals(LxPrjSamplesPlugin.SHARED_LIB_WZ)){
			return LxPrjSamplesPlugin.SHARED_LIB_DESCRIPTION_WZ;
		}else if (name.equals(LxPrjSamplesPlugin.STATIC_LIB_WZ)){
			return LxPrjSamplesPlugin.STATIC_LIB_DESCRIPTION_WZ;
		}else{
			return null;
		}
	}

	public static String getProjectTypeName(String desc){
		
		// Inverse of getProjectTypeDescription: "Digi EL Static Library" gives "StaticLib", an
		// unknown description gives null, and a null one throws.
		if (desc.equals(LxPrjSamplesPlugin.EXECUTABLES_DESCRIPTION_WZ)){
			return LxPrjSamplesPlugin.EXECUTABLES_WZ;
		}else if (desc.equals(LxPrjSamplesPlugin.SHARED_LIB_DESCRIPTION_WZ)){
			return LxPrjSamplesPlugin.SHARED_LIB_WZ;
		}else if (desc.equals(LxPrjSamplesPlugin.STATIC_LIB_DESCRIPTION_WZ)){
			return LxPrjSamplesPlugin.STATIC_LIB_WZ;
		}else{
			return null;
		}	
	}

	public static String[] getProjectTypeDescriptions(){

		// Same order as getProjectTypesNames, so index i of one array matches index i of the
		// other; a new array is built on each call.
		return new String[]{
				LxPrjSamplesPlugin.EXECUTABLES_DESCRIPTION_WZ,
				LxPrjSamplesPlugin.SHARED_LIB_DESCRIPTION_WZ,
				LxPrjSamplesPlugin.STATIC_LIB_DESCRIPTION_WZ
		};
	}

	public static String[] getProjectTypesNames(){
		
		return new String[]{
				LxPrjSamplesPlugin.EXECUTABLES_WZ,
				LxPrjSamplesPlugin.SHARED_LIB_WZ,
				LxPrjSamplesPlugin.STATIC_LIB_WZ
		};
	}
}
