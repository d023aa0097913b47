/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The core plug-in: creates C projects and keeps a project's descriptor entries and indexer in
 * the project's preferences (.settings/org.eclipse.cdt.core.prefs).
 */
public class CCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "org.eclipse.cdt.core"; //$NON-NLS-1$

	private static CCorePlugin plugin;

	public CCorePlugin() {
		plugin = this;
	}

	public static CCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Creates the project with the description (unless it exists), opens it, adds the C nature and
	 * records the owner id.
	 */
	public IProject createCProject(IProjectDescription description, IProject project, IProgressMonitor monitor,
			String projectID) throws CoreException {
		if (!project.exists())
			project.create(description, monitor);
		if (!project.isOpen())
			project.open(monitor);
		CProjectNature.addCNature(project, monitor);
		IEclipsePreferences prefs = getProjectPreferences(project);
		prefs.put("owner", projectID); //$NON-NLS-1$
		flush(prefs);
		return project;
	}

	public ICDescriptorManager getCDescriptorManager() {
		return (project, operation, monitor) -> {
			IEclipsePreferences prefs = getProjectPreferences(project);
			operation.execute(new ICDescriptor() {
				public void create(String extensionPoint, String id) {
					prefs.put("extension/" + extensionPoint, id); //$NON-NLS-1$
				}

				public void remove(String extensionPoint) {
					prefs.remove("extension/" + extensionPoint); //$NON-NLS-1$
				}
			}, monitor);
			flush(prefs);
		};
	}

	public static IIndexManager getIndexManager() {
		return (cproject, indexerId) -> {
			IEclipsePreferences prefs = getProjectPreferences(cproject.getProject());
			prefs.put("indexer", indexerId); //$NON-NLS-1$
			flush(prefs);
		};
	}

	/** The preferences of this plug-in stored with the project. */
	public static IEclipsePreferences getProjectPreferences(IProject project) {
		return new ProjectScope(project).getNode(PLUGIN_ID);
	}

	public static void flush(IEclipsePreferences prefs) throws CoreException {
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
		}
	}
}
