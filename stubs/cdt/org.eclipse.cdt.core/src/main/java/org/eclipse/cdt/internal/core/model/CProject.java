/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.internal.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * A C project; its path entries (containers) are kept in the project's preferences, one a line.
 * It adapts to its project, as the actions on a selection of C elements ask.
 */
public class CProject implements ICProject, IAdaptable {

	private static final String PATH_ENTRIES = "pathentries"; //$NON-NLS-1$

	private final IProject project;

	public CProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	public IResource getResource() {
		return project;
	}

	public IPathEntry[] getRawPathEntries() {
		List<IPathEntry> entries = new ArrayList<IPathEntry>();
		for (String line : CCorePlugin.getProjectPreferences(project).get(PATH_ENTRIES, "").split("\n")) //$NON-NLS-1$ //$NON-NLS-2$
			if (line.length() > 0)
				entries.add(new ContainerEntry(new Path(line)));
		return entries.toArray(new IPathEntry[entries.size()]);
	}

	public void setRawPathEntries(IPathEntry[] entries, IProgressMonitor monitor) throws CModelException {
		StringBuilder lines = new StringBuilder();
		for (IPathEntry entry : entries)
			lines.append(((ContainerEntry) entry).path).append('\n');
		IEclipsePreferences prefs = CCorePlugin.getProjectPreferences(project);
		prefs.put(PATH_ENTRIES, lines.toString());
		try {
			CCorePlugin.flush(prefs);
		} catch (CoreException e) {
			throw new CModelException(e.getStatus());
		}
	}

	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(project) ? adapter.cast(project) : null;
	}

	public boolean equals(Object o) {
		return o instanceof CProject && ((CProject) o).project.equals(project);
	}

	public int hashCode() {
		return project.hashCode();
	}
}
