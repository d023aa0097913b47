/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.make.internal.core.BuildInfo;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The make project nature: configuring it puts the make builder into the project's build spec,
 * with the workspace's make settings (MakeCorePlugin preferences) as its arguments.
 */
public class MakeProjectNature implements IProjectNature {

	public static final String NATURE_ID = MakeCorePlugin.PLUGIN_ID + ".makeNature"; //$NON-NLS-1$

	private IProject project;

	public static void addNature(IProject project, IProgressMonitor monitor) throws CoreException {
		CProjectNature.addNature(project, NATURE_ID, monitor);
	}

	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		for (ICommand command : commands)
			if (command.getBuilderName().equals(MakeBuilder.BUILDER_ID))
				return;
		BuildInfo workspaceInfo = (BuildInfo) MakeCorePlugin.createBuildInfo(
				MakeCorePlugin.getDefault().getPluginPreferences(), MakeBuilder.BUILDER_ID, false);
		Map<String, String> args = new HashMap<String, String>();
		for (String key : BuildInfo.KEYS)
			if (workspaceInfo.get(key, null) != null)
				args.put(key, workspaceInfo.get(key, null));
		ICommand command = description.newCommand();
		command.setBuilderName(MakeBuilder.BUILDER_ID);
		command.setArguments(args);
		commands.add(command);
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	public void deconfigure() throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		commands.removeIf(command -> command.getBuilderName().equals(MakeBuilder.BUILDER_ID));
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
