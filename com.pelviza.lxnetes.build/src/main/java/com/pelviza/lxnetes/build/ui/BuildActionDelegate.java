/*
 * Builds, rebuilds or configures the selected project, choosing the path by project nature.
 * LxNETES projects run a make target through MakeTargetAction, Qt projects run clean and
 * full-build workspace jobs, and other CDT projects go through the workbench BuildAction. The
 * build type and target name come from the extension data in setInitializationData, and init then
 * picks a plain or rebuilding BuildAction. All instances share one static selection, which
 * selectionChanged stores and updateActionState, getSelectedResource and getTarget read back.
 */
package com.pelviza.lxnetes.build.ui;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.ui.views.actions.MakeTargetAction;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.BuildAction;

/**
 * Action delegate for building LxNETES, Qt and other CDT projects.
 */
@SuppressWarnings("restriction")
public class BuildActionDelegate extends AbstractBuildAction implements
		IExecutableExtension {
	
	/**
	 * A subclass of BuildAction which overrides the invokeOperation() 
	 * method to launch two build operations (CLEAN and
	 * FULL_BUILD) to rebuild a CDT project.
	 */
	private class RebuildAction extends BuildAction {
		public RebuildAction(Shell shell) {
			super(shell, IncrementalProjectBuilder.FULL_BUILD); // initialize, does not matter what the super's type is
		}
		
		/**
		 * Casts the resource to IProject, so only project selections fit. The clean and the full
		 * build run in order on one monitor, and a CoreException from the clean skips the full
		 * build.
		 */
		protected void invokeOperation(IResource resource, IProgressMonitor monitor) throws CoreException {
			((IProject) resource).build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
			((IProject) resource).build(IncrementalProjectBuilder.FULL_BUILD, monitor);
		}
	}
	
	/**
	 * Real internal Eclipse workbench action to build CDT projects.
	 */
	private BuildAction buildAction;
	
	/**
	 * The type of the build.
	 */
	private int type = IncrementalProjectBuilder.INCREMENTAL_BUILD;
	
	/** 
	 * Build/rebuild/config project target. Default is build.
	 */
	private String target = "build"; 
	
	/**
	 * Static, so build, rebuild and config delegates all see the last selection taken from the C
	 * view or the project explorer.
	 */
	private static ISelection selection;

	/**
	 * Initializes this action delegate.
	 */
	public void init(IWorkbenchWindow window) {
		super.init(window);
		// Eclipse calls setInitializationData on an executable extension before handing it out, so
		// type is already set here. Only a FULL_BUILD delegate gets the clean-then-build
		// RebuildAction.
		if (type != IncrementalProjectBuilder.FULL_BUILD) {
			buildAction = new BuildAction(window.getShell(), type);
		} else {
			buildAction = new RebuildAction(window.getShell());
		}
	}

	/**
	 * Initializes this action delegate.
	 */
	public void init(IViewPart view) {
		super.init(view);
		if (type != IncrementalProjectBuilder.FULL_BUILD) {
			buildAction = new BuildAction(window.getShell(), type);
		} else {
			buildAction = new RebuildAction(window.getShell());
		}
	}
	
	/**
	 * @see AbstractBuildAction#runBuildAction(IProject)
	 */
	protected void runBuildAction(IProject prj) {
		// A null project does nothing, with no dialog.
		if (prj == null) {			
			return;
		}
		
		try {
			// The first matching nature wins, so a project with both natures is built as LxNETES.
			if (prj.hasNature("com.pelviza.lxnetes.build.LxNETESPrjNature")) {
				// The make target name carries the selected folder, for example build_kernel, as
				// worked out by getTarget.
				MakeTargetAction makeAction = new MakeTargetAction(selection, getTarget());
				makeAction.init(viewPart);
				makeAction.run(null);
			} else if (prj.hasNature("com.trolltech.qtcppproject.QtNature")) {
				buildQtProject(prj, type);
			} else {
				buildAction.selectionChanged((IStructuredSelection) selection);
				buildAction.run();
			}
		} catch (CoreException e) {
			// A CoreException from hasNature or from the actions is shown with the target in the
			// title, for example "rebuild action".
			MessageDialog.openError(window.getShell(), 
					target + " action", 					
					e.getMessage());
		}
	}
	
	/**
	 * The build job always runs FULL_BUILD, so the type only decides whether a clean job runs
	 * first.
	 */
	public void buildQtProject(final IProject prj, int type) {
		/* A rebuild runs the clean job first; the build job is
		 * scheduled once the clean job is done */
		WorkspaceJob cleanJob = new WorkspaceJob(
				"Cleaning Project: " + prj.getName()) {
			public boolean belongsTo(final Object family) {
				return family.equals(ResourcesPlugin.FAMILY_MANUAL_BUILD);
			}

			public IStatus runInWorkspace(final IProgressMonitor monitor)
					throws CoreException {
				prj.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
				return Status.OK_STATUS;
			}
		};

		final WorkspaceJob buildJob = new WorkspaceJob(
				"Building Project: " + prj.getName()) {
			public IStatus runInWorkspace(final IProgressMonitor monitor)
					throws CoreException {
				prj.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
				return Status.OK_STATUS;
			}

			public boolean belongsTo(final Object family) {
				return family.equals(ResourcesPlugin.FAMILY_MANUAL_BUILD);
			}
		};
		
		// Both jobs take the workspace build rule, so they do not run at the same time as other
		// builds, and as user jobs they show progress.
		buildJob.setRule(prj.getWorkspace().getRuleFactory().buildRule());
		buildJob.setUser(true);

		cleanJob.setRule(prj.getWorkspace().getRuleFactory().buildRule());
		cleanJob.setUser(true);
		// Job listeners get done however the clean job ends, so the full build is scheduled after
		// it in every case.
		cleanJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getJob().equals(cleanJob)) {
					buildJob.schedule();
				}
			}
		});
		
		// Any other type, incremental or the config value 1, skips the clean and schedules the
		// full build at once.
		if (type == IncrementalProjectBuilder.FULL_BUILD) {
			cleanJob.schedule();
		} else {
			buildJob.schedule();
		}
	}
	
	/**
	 * Takes as selection an IStructuredSelection object encapsulating
	 * as its element a LX project resource.
	 * 
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Selections from other views are ignored, so the stored selection and the action state
		// stay as they were.
		IViewPart viewPart = this.viewPart.getAdapter(IViewPart.class);
		if (viewPart != null) {
			String id = viewPart.getViewSite().getId();
			if (id != null && (id.equals("org.eclipse.cdt.ui.CView") || id.equals("com.pelviza.lxnetes.views.projectExplorer"))) {
				BuildActionDelegate.selection = selection;
				if (selection instanceof IStructuredSelection) {
					buildAction.selectionChanged((IStructuredSelection) selection);
				}
				updateActionState(action);
			}
		}
	}
	
	/**
	 * @see AbstractBuildAction#updateActionState(IAction)
	 */
	protected void updateActionState(IAction action) {		
		try {
			IResource r = getSelectedResource();
			if (r == null) {
				action.setEnabled(false);
				return;
			}
			// enable starts true only when the parent folder is named build, for example
			// build/rootfs. The checks below can then only turn it off.
			boolean enable = (r != null && r.getParent() != null) ? 
					getSelectedResource().getParent().getName().equals("build") : false;
			IProject prj = getLxNETESProject();
			// Without an LxNETES project, only a selected CDT project itself enables the action,
			// and never for config, which is type 1.
			if (prj == null) {
				// if not a LxNETES project enable the action for a selected
				// CDT project, except for config
				ICProject cprj = getSelectedCProject(); 
				if (cprj != null && r instanceof IProject) {
					action.setEnabled(type != 1);
				} else {
					action.setEnabled(false);
				}
				return;
			}
			/* Enable actions based on build options
			 * and selected resource type.
			 */
			if (r instanceof IProject) { // project selected; always enabled
				action.setEnabled(true);
				return;
			}
			
			String name = r.getName();
			// Each folder also needs its project property set to the text true. For example,
			// build/rootfs is enabled only when withRootfs reads "true", and a missing property
			// parses as false.
			if (name.equals("kernel")) { // check for kernel build
				enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withKernel));			
			} else if (name.equals("modules") && target.equals("build")) { // check for modules under kernel
				enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withKernelModules));
			} else if (name.equals("modules") && !target.equals("config")) { // modules can only be built
				enable = false;
			} else if (name.equals("rootfs")) { // check for rootfs build
				enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withRootfs));
			} else if (name.equals("U-Boot")) { // check for U-Boot build
				enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withUBoot));
			} else if (name.equals("apps")) { // check for apps build
				enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withApps));
			} else {
				enable = false;
			}
			action.setEnabled(enable);
		} catch (CoreException e) {
			// A failing property read disables the action.
			action.setEnabled(false);
		} 
	}	
	
	/**
	 * @see AbstractBuildAction#getSelectedResource()
	 */
	protected IResource getSelectedResource() {
		// Returns the IResource adapter of the first adaptable element, which may itself be null.
		// It also returns null when nothing is adaptable or the selection is not structured.
		if (selection instanceof IStructuredSelection) {
			Object[] selections = ((IStructuredSelection) selection).toArray();
			for (int i = 0; i < selections.length; i++) {
				if (selections[i] instanceof IAdaptable) {
					return ((IAdaptable) selections[i])
									.getAdapter(IResource.class);
				}
			}
			return null;
		} 
		return null;
	}
	
	/**
	 * @see AbstractBuildAction#getTarget()
	 */
	protected String getTarget() {
		// build and rebuild get suffixed with the selected folder; config is used as is
		String t = target;
		// config gets no folder suffix.
		if (target.equals("config")) {
			return t;
		}
		if (selection instanceof IStructuredSelection) {
			Object[] selections = ((IStructuredSelection) selection).toArray();
			for (int i = 0; i < selections.length; i++) {
				if (selections[i] instanceof IAdaptable) {
					// Example: target rebuild with build/U-Boot/x selected gives rebuild_uboot.
					// Path.isPrefixOf compares segments, so the leading slash does not matter.
					// Every pass reads the same first adaptable element, so the result depends
					// only on that element.
					IResource r = getSelectedResource();
					Path p = new Path(r.getProjectRelativePath().toOSString());
					Path kernelPath = new Path("/build/kernel");
					Path modulesPath = new Path("/build/modules");
					Path rootfsPath = new Path("/build/rootfs");
					Path ubootPath = new Path("/build/U-Boot");
					Path appsPath = new Path("/build/apps");
					if (kernelPath.isPrefixOf(p)) {
						t = target + "_" + "kernel";
					} else if (rootfsPath.isPrefixOf(p)) {
						t = target + "_" + "rootfs";
					} else if (ubootPath.isPrefixOf(p)) {
						t = target + "_" + "uboot";
					} else if (appsPath.isPrefixOf(p)) {
						t = target + "_" + "apps";
					} else if (modulesPath.isPrefixOf(p)) {
						// Any folder under build/modules gives kernel_modules, whatever the
						// target.
						t = "kernel_modules";
					}
				}
			}
			return t;
		} 
		return t;
	}
		
	/**
	 * @see IExecutableExtension#setInitializationData(IConfigurationElement, String, Object)
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		try {
			// The data string comes from the extension declaration. FULL_BUILD maps to rebuild,
			// INCREMENTAL_BUILD to build, and 1 to config. A non-numeric string leaves the
			// defaults of incremental and build. Any other number changes type but keeps the
			// previous target.
			type = Integer.parseInt(((String) data));
			if (type == IncrementalProjectBuilder.FULL_BUILD) {
				target = "rebuild";		
			} else if (type == IncrementalProjectBuilder.INCREMENTAL_BUILD) {
				target = "build";
			} else if (type == 1) {
				target = "config";
			}
		} catch (NumberFormatException e) {
		}
	}
}
