/*
 * Stand-in for the Qt integration (com.trolltech.qtcppproject), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppproject.preferences;

import com.trolltech.qtcppproject.QtProjectPlugin;

import org.eclipse.core.runtime.Preferences;

/** The Qt versions of the preferences. */
public class QtPreferencePage {

	private static final String PREFIX = QtProjectPlugin.PLUGIN_ID + ".qtversion"; //$NON-NLS-1$

	/** The bin path of the Qt version of that name, or null when there is none. */
	public static String getQtVersionBinPath(String name) {
		Preferences prefs = QtProjectPlugin.getDefault().getPluginPreferences();
		int count = prefs.getInt(PREFIX + "count"); //$NON-NLS-1$
		for (int i = 0; i < count; i++) {
			if (prefs.getString(PREFIX + "name." + i).equals(name)) //$NON-NLS-1$
				return prefs.getString(PREFIX + "binpath." + i); //$NON-NLS-1$
		}
		return null;
	}
}
