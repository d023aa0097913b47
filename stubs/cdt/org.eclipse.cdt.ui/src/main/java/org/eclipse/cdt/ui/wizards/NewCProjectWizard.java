/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui.wizards;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * A new C project wizard. Finish runs {@link #doRunPrologue}, {@link #doRun} and
 * {@link #doRunEpilogue} in the UI thread as one workspace operation; {@link #doRun} creates and
 * opens the C project named by {@link #getProjectHandle()}, at {@link #getLocationPath()} unless
 * {@link #getUseDefaultLocation()}.
 */
public abstract class NewCProjectWizard extends BasicNewResourceWizard {

	protected IProject newProject;

	public NewCProjectWizard(String title, String description) {
		setWindowTitle(title);
		setNeedsProgressMonitor(true);
	}

	public abstract IProject getProjectHandle();

	protected abstract IPath getLocationPath();

	protected abstract boolean getUseDefaultLocation();

	public abstract String getProjectID();

	protected abstract void doRunPrologue(IProgressMonitor monitor);

	protected abstract void doRunEpilogue(IProgressMonitor monitor);

	protected void doRun(IProgressMonitor monitor) throws CoreException {
		IProject project = getProjectHandle();
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
		if (!getUseDefaultLocation())
			description.setLocation(getLocationPath());
		newProject = CCorePlugin.getDefault().createCProject(description, project, monitor, getProjectID());
	}

	public IProject getNewProject() {
		return newProject;
	}

	public boolean performFinish() {
		try {
			getContainer().run(false, true, new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor) throws CoreException {
					doRunPrologue(monitor);
					doRun(monitor);
					doRunEpilogue(monitor);
				}
			});
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), getWindowTitle(), e.getTargetException().getMessage());
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}
}
