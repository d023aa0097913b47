/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.internal.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class CModel implements ICModel {

	public ICProject[] getCProjects() {
		List<ICProject> list = new ArrayList<ICProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			ICProject cproject = CoreModel.getDefault().create(project);
			if (cproject != null)
				list.add(cproject);
		}
		return list.toArray(new ICProject[list.size()]);
	}

	public ICProject getCProject(String name) {
		return CoreModel.getDefault().create(ResourcesPlugin.getWorkspace().getRoot().getProject(name));
	}
}
