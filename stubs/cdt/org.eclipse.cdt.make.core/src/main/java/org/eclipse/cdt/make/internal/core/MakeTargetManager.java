/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.internal.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** The make targets of each folder, for this session; the make builder is the one target builder. */
public class MakeTargetManager implements IMakeTargetManager {

	private final Map<IContainer, List<MakeTarget>> targets = new HashMap<IContainer, List<MakeTarget>>();

	/**
	 * The project and target builder id are ignored here, and the target gets no container until
	 * addTarget; in CDT the new target keeps both the project and the builder id.
	 */
	public synchronized IMakeTarget createTarget(IProject project, String name, String targetBuilderID) {
		return new MakeTarget(name);
	}

	public synchronized void addTarget(IContainer container, IMakeTarget target) throws CoreException {
		if (findTarget(container, target.getName()) != null)
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.make.core", //$NON-NLS-1$
					"Target " + target.getName() + " exists in " + container.getFullPath())); //$NON-NLS-1$ //$NON-NLS-2$
		((MakeTarget) target).container = container;
		targets.computeIfAbsent(container, c -> new ArrayList<MakeTarget>()).add((MakeTarget) target);
	}

	public synchronized void renameTarget(IMakeTarget target, String name) {
		((MakeTarget) target).name = name;
	}

	public synchronized boolean targetExists(IMakeTarget target) {
		MakeTarget makeTarget = (MakeTarget) target;
		return makeTarget.container != null && targets.get(makeTarget.container).contains(makeTarget);
	}

	public synchronized IMakeTarget findTarget(IContainer container, String name) {
		for (MakeTarget target : targets.getOrDefault(container, new ArrayList<MakeTarget>()))
			if (target.name.equals(name))
				return target;
		return null;
	}

	public String[] getTargetBuilders(IProject project) {
		List<String> ids = new ArrayList<String>();
		try {
			for (ICommand command : project.getDescription().getBuildSpec())
				if (command.getBuilderName().equals(MakeBuilder.BUILDER_ID))
					ids.add(MakeBuilder.BUILDER_ID);
		} catch (CoreException e) {
			// a closed or missing project has no target builder
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Gives the id back unchanged; CDT instead returns the builder id that the target builder
	 * extension maps it to.
	 */
	public String getBuilderID(String targetBuilderID) {
		return targetBuilderID;
	}
}
