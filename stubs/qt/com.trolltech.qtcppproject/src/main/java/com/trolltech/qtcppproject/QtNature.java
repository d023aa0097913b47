/*
 * Stand-in for the Qt integration (com.trolltech.qtcppproject), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppproject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/** The Qt project nature, com.trolltech.qtcppproject.QtNature. */
public class QtNature implements IProjectNature {

	public static final String QT_NATURE_ID = QtProjectPlugin.PLUGIN_ID + ".QtNature"; //$NON-NLS-1$

	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
