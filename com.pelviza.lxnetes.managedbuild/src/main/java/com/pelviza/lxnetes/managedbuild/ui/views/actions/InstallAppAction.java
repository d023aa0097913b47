/*
 * Runs a full build of each builder in the selected project's build spec as a background job, in
 * spec order and with each command's own arguments. The selection is fixed in the constructor, and
 * selectionChanged ignores later selections. All builds run inside one workspace operation. The
 * job reports itself in the manual-build family, so job-manager calls on that family, such as join
 * or cancel, include it.
 */
package com.pelviza.lxnetes.managedbuild.ui.views.actions;

import com.pelviza.lxnetes.managedbuild.LxnetesManagedbuildPlugin;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Installs the application of the selected managed project: a job runs every builder of the
 * project's build spec, in order, as a full build with its arguments, so the install builder
 * installs the built application.
 */
public class InstallAppAction implements IViewActionDelegate {

	private final ISelection selection;

	public InstallAppAction(ISelection sel) {
		this.selection = sel;
	}

	public void init(IViewPart view) {
	}

	public void run(IAction action) {
		final IProject project = getSelectedProject();
		// If no adaptable element is selected, or the first one maps to no resource, the action
		// does nothing.
		if (project == null)
			return;
		Job installJob = new Job("Installing Application.") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IWorkspaceRunnable op = new IWorkspaceRunnable() {
						public void run(IProgressMonitor monitor) throws CoreException {
							ICommand[] commands = project.getDescription().getBuildSpec();
							// Progress uses one unit per builder. For example, three commands give
							// three units, and each sub-monitor uses up one of them.
							monitor.beginTask("Installing Application...", commands.length); //$NON-NLS-1$
							for (int i = 0; i < commands.length; i++)
								project.build(IncrementalProjectBuilder.FULL_BUILD, commands[i].getBuilderName(), commands[i].getArguments(), new SubProgressMonitor(monitor, 1));
							monitor.done();
						}
					};
					// Running the builds inside a workspace operation holds back resource-change
					// notifications from all of them until the whole operation ends.
					LxnetesManagedbuildPlugin.getWorkspace().run(op, monitor);
				} catch (CoreException e) {
					// A CoreException from any builder skips the remaining builders and becomes
					// the job's result.
					return e.getStatus();
				}
				return Status.OK_STATUS;
			}

			public boolean belongsTo(Object family) {
				return ResourcesPlugin.FAMILY_MANUAL_BUILD == family;
			}
		};
		installJob.schedule();
	}

	public void selectionChanged(IAction action, ISelection sel) {
	}

	/**
	 * The project of the first adaptable element of the selection, or null.
	 */
	private IProject getSelectedProject() {
		if (selection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) selection).toArray()) {
				if (element instanceof IAdaptable) {
					IResource r = ((IAdaptable) element).getAdapter(IResource.class);
					// Only the first adaptable element counts. If it maps to no resource, null is
					// returned even when later elements would map to one.
					return r == null ? null : r.getProject();
				}
			}
		}
		return null;
	}
}
