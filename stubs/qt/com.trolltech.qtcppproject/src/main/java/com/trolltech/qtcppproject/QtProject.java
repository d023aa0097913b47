/*
 * Stand-in for the Qt integration (com.trolltech.qtcppproject), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppproject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/** A Qt project: the Qt version it builds with, kept in the project's settings. */
public class QtProject {

	private static final String QTVERSION = "qtversion"; //$NON-NLS-1$

	private final IEclipsePreferences preferences;

	public QtProject(IProject project) {
		preferences = new ProjectScope(project).getNode(QtProjectPlugin.PLUGIN_ID);
	}

	/** The project's Qt version, or the default version when the project names none. */
	public String getQtVersion() {
		return preferences.get(QTVERSION, QtProjectPlugin.getDefault().getPluginPreferences()
				.getString(QtProjectPlugin.PLUGIN_ID + ".qtversiondefault")); //$NON-NLS-1$
	}

	public void setQtVersion(String version) {
		preferences.put(QTVERSION, version);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			QtProjectPlugin.getDefault().getLog().error("Cannot save the Qt version", e); //$NON-NLS-1$
		}
	}
}
