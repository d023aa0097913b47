package com.pelviza.lxnetes.managedbuild.nature;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * LxNETES managed project nature: puts the install builder, which installs the built application,
 * at the end of the project's build spec.
 */
public class LxNETESManagedProjectNature implements IProjectNature {

	/**
	 * LxNETES managed project nature identifier.
	 */
	public static final String NATURE_ID = "com.pelviza.lxnetes.managedbuild.LxNETESManagedPrjNature"; //$NON-NLS-1$

	/**
	 * Install builder identifier.
	 */
	public static final String INSTALL_BUILDER_ID = "com.pelviza.lxnetes.managedbuild.managedApplicationInstallBuilder"; //$NON-NLS-1$

	private IProject project;

	/**
	 * Adds the LxNETES managed project nature to the given project.
	 * @param project Project to add nature to.
	 * @param monitor the progress monitor.
	 * @throws CoreException
	 */
	public static void addNature(final IProject project, final IProgressMonitor monitor) throws CoreException {
		CProjectNature.addNature(project, NATURE_ID, monitor);
	}

	/**
	 * Returns the command of the given builder in the description's build spec, or null.
	 */
	public static ICommand getBuildSpec(IProjectDescription description, String builderID) {
		ICommand[] commands = description.getBuildSpec();
		for (int i = 0; i < commands.length; i++) {
			if (commands[i].getBuilderName().equals(builderID))
				return commands[i];
		}
		return null;
	}

	/**
	 * Puts the command into the description's build spec, in place of the command of the same
	 * builder, or last.
	 */
	public static void setBuildSpec(IProjectDescription description, ICommand newCommand) {
		ICommand[] oldCommands = description.getBuildSpec();
		for (int i = 0; i < oldCommands.length; i++) {
			if (oldCommands[i].getBuilderName().equals(newCommand.getBuilderName())) {
				oldCommands[i] = newCommand;
				description.setBuildSpec(oldCommands);
				return;
			}
		}
		ICommand[] newCommands = new ICommand[oldCommands.length + 1];
		System.arraycopy(oldCommands, 0, newCommands, 0, oldCommands.length);
		newCommands[oldCommands.length] = newCommand;
		description.setBuildSpec(newCommands);
	}

	public void configure() throws CoreException {
		IProjectDescription description = project.getDescription();
		if (getBuildSpec(description, INSTALL_BUILDER_ID) != null)
			return;
		ICommand command = description.newCommand();
		command.setBuilderName(INSTALL_BUILDER_ID);
		setBuildSpec(description, command);
		project.setDescription(description, null);
	}

	/**
	 * The install builder stays in the build spec; it runs only while the project has this nature.
	 */
	public void deconfigure() throws CoreException {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
