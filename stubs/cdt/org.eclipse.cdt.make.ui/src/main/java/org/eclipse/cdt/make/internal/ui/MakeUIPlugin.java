/*
 * Stand-in for CDT (org.eclipse.cdt.make.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.internal.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** The make UI plug-in: its texts (MakeResources.properties), error dialogs and preferences. */
public class MakeUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.eclipse.cdt.make.ui"; //$NON-NLS-1$

	private static MakeUIPlugin plugin;

	public MakeUIPlugin() {
		plugin = this;
	}

	public static MakeUIPlugin getDefault() {
		return plugin;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/** The text of the key, or the key itself when there is none. */
	public static String getResourceString(String key) {
		try {
			return ResourceBundle.getBundle("org.eclipse.cdt.make.internal.ui.MakeResources").getString(key); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static void errorDialog(Shell shell, String title, String message, Throwable t) {
		IStatus status = t instanceof CoreException ? ((CoreException) t).getStatus()
				: new Status(IStatus.ERROR, PLUGIN_ID, t.getMessage(), t);
		ErrorDialog.openError(shell, title, message, status);
	}
}
