package com.pelviza.workbench.remoteConsole;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.ui.remoteConsole.view.RemoteConsoleFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the remote console: the factory that opens consoles on the target, and the
 * serial line settings the consoles read (preference page RemoteConsolePreferencePage).
 */
public class RemoteConsolePlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.pelviza.workbench.remoteConsole"; //$NON-NLS-1$

	// Preference keys of the serial line; the port and its baud rate come from the caller.
	public static final String DATA_BITS = "DATA_BITS"; //$NON-NLS-1$
	public static final String STOP_BITS = "STOP_BITS"; //$NON-NLS-1$
	public static final String PARITY = "PARITY"; //$NON-NLS-1$
	public static final String FLOW_CONTROL = "FLOW_CONTROL"; //$NON-NLS-1$
	public static final String LOCK_FILE_DIR = "LOCK_FILE_DIR"; //$NON-NLS-1$

	private static RemoteConsolePlugin plugin;

	private RemoteConsoleFactory remoteConsoleFactory;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static RemoteConsolePlugin getDefault() {
		return plugin;
	}

	/** Created on first use; it remembers the console it opened last. */
	public synchronized RemoteConsoleFactory getRemoteConsoleFactory() {
		if (remoteConsoleFactory == null)
			remoteConsoleFactory = new RemoteConsoleFactory();
		return remoteConsoleFactory;
	}

	/**
	 * The display of the current thread, or the default display off the UI thread.
	 */
	public static Display getStandardDisplay() {
		return WorkbenchPlugin.getStandardDisplay();
	}

	public static void log(String message, Throwable t) {
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
	}
}
