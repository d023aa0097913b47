/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.internal.core.model.Binary;
import org.eclipse.cdt.internal.core.model.CModel;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.cdt.internal.core.model.ContainerEntry;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/** The C model: a project with the C nature is a C project. */
public class CoreModel {

	private static final CoreModel model = new CoreModel();

	public static CoreModel getDefault() {
		return model;
	}

	public static boolean hasCNature(IProject project) {
		try {
			return project.isOpen() && project.hasNature(CProjectNature.C_NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	public static IContainerEntry newContainerEntry(IPath containerId) {
		return new ContainerEntry(containerId);
	}

	/** The C project of the project, or null when it has no C nature. */
	public ICProject create(IProject project) {
		return project != null && hasCNature(project) ? new CProject(project) : null;
	}

	/** The C element of the resource: the C project of a project, the binary of an ELF file of a C project, else null. */
	public ICElement create(IResource resource) {
		if (resource instanceof IFile && hasCNature(resource.getProject()))
			return Binary.of((IFile) resource);
		return resource instanceof IProject ? create((IProject) resource) : null;
	}

	public ICModel getCModel() {
		return new CModel();
	}
}
