/*
 * Runs a make target on the selected project from a view or context menu. The target string comes
 * from the extension's initialization data or the constructor and passes through setConfigTarget,
 * which replaces each token containing "config" with a value built from the configuration target
 * preference. selectionChanged stores the selection and enables the action only for fitting
 * resources. run then either opens the preferences, when that preference is empty, or calls
 * buildTargets. buildTargets wraps build in a manual-build job, and build runs every builder of
 * the project, giving the make builder a temporary info map that carries the target.
 */
package com.pelviza.lxnetes.build.ui.views.actions;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.LxnetesBuildPlugin;

import java.util.HashMap;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeCommonBuildInfo;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.make.internal.ui.preferences.MakePreferencePage;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.progress.IProgressService;

/**
 * Works as both a view and an object action delegate, so the part and shell come from init or
 * setActivePart; selectionChanged reads targetPart, so one of them has to be called first.
 */
public class MakeTargetAction implements IViewActionDelegate, IObjectActionDelegate, IExecutableExtension {

	/**
	 * Compared against each build spec command in build; the matching command is run with the
	 * temporary info map instead of its stored arguments.
	 */
	private final String TARGET_BUILDER_ID = "org.eclipse.cdt.make.core.makeBuilder"; //$NON-NLS-1$
	
	private static final String CVIEW_ID = "org.eclipse.cdt.ui.CView"; //$NON-NLS-1$
	private static final String LXVIEW_ID = "com.pelviza.lxnetes.views.projectExplorer"; //$NON-NLS-1$
	
	private static final String DEFAULT_TARGET = "all"; //$NON-NLS-1$
	private static final String CONFIGURE_TARGET = "config"; //$NON-NLS-1$
	
	/**
	 * Set by processConfigTarget when the configuration target preference is empty, and reset to
	 * false at the start of each setConfigTarget call; run checks it to choose between the
	 * preference page and a build.
	 */
	private boolean noKdeGnome; 
	private IWorkbenchPart targetPart;
	private ISelection selection;
	/**
	 * Parent for the error, preference and progress dialogs; stays null if init receives a null
	 * view.
	 */
	Shell shell;
	
	/**
	 * The target to build
	 */
	private String target = DEFAULT_TARGET;

	/**
	 * The target string as supplied, before config tokens are resolved
	 */
	private String configTarget = DEFAULT_TARGET;

	/**
	 * Constructor for MakeTargetAction.
	 */
	public MakeTargetAction() {
	}

	/**
	 * Constructor for MakeTargetAction.
	 * 
	 * @param sel the selection
	 * @param target the target to build
	 */
	public MakeTargetAction(
			ISelection sel, 
			String target) { 
		this.target = target;
		this.selection = sel;
		setConfigTarget(target); 
	}

	public void init(IViewPart view) {
		this.targetPart = view;
		if (view != null)
			this.shell = this.targetPart.getSite().getShell();
	}

	public void run(IAction action) {

		// Re-resolves the raw target on every run, so a preference change made since the last run
		// is picked up and noKdeGnome reflects the current value.
		setConfigTarget(configTarget);

		if (noKdeGnome) {
			MessageDialog
			.openError(
					this.shell,
					"Configure Project", 
					"Error while trying to auto-detect the desktop session. Set the configuration target value in the Graphic Window System section of Digi EL Configuration under menu Window > Preferences.");
			// Opens the preference page after the error dialog closes so the value can be set; no
			// build starts in this branch.
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, "com.pelviza.lxnetes.preferences.MainPreference", new String [] {},	null); //$NON-NLS-1$
			dialog.open();
			
		}
		else {
			buildTargets(this.shell);
		}
	}

	public void selectionChanged(IAction action, ISelection targetSelection) {
		// Only selections in the two listed views update the stored selection; from any other part
		// the enabled state and the stored selection stay unchanged.
		IViewPart part = targetPart.getAdapter(IViewPart.class);
		if (part!=null) {
			String id = part.getViewSite().getId();
			if (id != null && (id.equals(CVIEW_ID) || id.equals(LXVIEW_ID))) {
				this.selection = targetSelection;
				try {
					IResource r = getSelectedResource();
					// A selection with no element adapting to IResource disables the action.
					if (r == null) {
						action.setEnabled(false);
						return;
					}
					
					// A non-project resource qualifies only if its parent folder is named "build";
					// the null check on r here is already ensured by the return above.
					boolean enable = r!=null && r.getParent()!=null && getSelectedResource().getParent().getName().equals("build"); //$NON-NLS-1$
					IProject prj = getLxNETESProject();
					if (prj == null) {
						action.setEnabled(false);
						return;
					}
					
					// Selecting the project itself always enables the action, without the
					// parent-folder rule.
					if (r instanceof IProject)
						action.setEnabled(true);
					else {
						
						String name = r.getName();
						
						// Each known folder name is tied to a persistent project property;
						// Boolean.parseBoolean gives false for a missing (null) property, so for
						// example "build/rootfs" is enabled only when withRootfs holds "true"
						// ignoring case.
						if (name.equals("kernel")) //$NON-NLS-1$
							enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withKernel));
						else if (name.equals("modules")) //$NON-NLS-1$
							enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withKernelModules));
						else if (name.equals("rootfs")) //$NON-NLS-1$
							enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withRootfs));
						else if (name.equals("U-Boot")) //$NON-NLS-1$
							enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withUBoot));						
						else if (name.equals("apps")) //$NON-NLS-1$
							enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withApps));
						else
							enable = false;
						
						action.setEnabled(enable);
					}
				} catch (CoreException e) {
					// A failing nature check or property read disables the action instead of
					// propagating.
					action.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Returns the adapter of the first IAdaptable element, even when that adapter is null; later
	 * elements are not tried.
	 */
	private IResource getSelectedResource() {
		if (selection instanceof IStructuredSelection) {
			Object[] selections = ((IStructuredSelection)selection).toArray();
			for (int i = 0; i < selections.length; i++) {
				if (selections[i] instanceof IAdaptable) {
					return ((IAdaptable)selections[i]).getAdapter(IResource.class);
				}
			}
		}
		else
			return null;
		return null;
	}

	private ICProject getSelectedCProject() {
		IResource r = getSelectedResource();
		if (r != null) {
			return CoreModel.getDefault().create(r.getProject());
		}
		return null;
	}
	
	private IProject getLxNETESProject() throws CoreException {
		ICProject cprj = getSelectedCProject();
		if (cprj != null) {
			IProject project = cprj.getProject();
			// A project without this nature yields null, which selectionChanged treats as a reason
			// to disable.
			if (project != null && project.hasNature("com.pelviza.lxnetes.build.LxNETESPrjNature")) { //$NON-NLS-1$
				return project;
			}
		}
		
		return null;
	}
	
	private void runWithProgressDialog(Shell shell, final Job job) {
		IProgressService service = PlatformUI.getWorkbench().getProgressService();
		service.showInDialog(shell, job); 
	}
	

	/**
	 * Build targets in workspace
	 * 
	 * @param shell
	 */
	public void buildTargets(final Shell shell) {
		//check for eclipse setting option in C/C++ > Make MakePreferencePage
		final IResource resource = getSelectedResource();
		// The resource is captured before the job is created, so a later selection change does not
		// alter what the job builds.
		final Job targetJob = new Job("Building Targets.") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Building Targets...", 1); //$NON-NLS-1$
				try {
					IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
						public void run(IProgressMonitor monitor) throws CoreException {
							build(new SubProgressMonitor(monitor, 1), resource);
						}
					};
					// Runs build as a workspace operation with one unit of work; a CoreException
					// becomes the job's result status.
					LxnetesBuildPlugin.getWorkspace().run(runnable, monitor);
				} catch (CoreException e) {
					return e.getStatus();
				} catch (OperationCanceledException e) {
				}
				finally {
					monitor.done();
				}				
				return Status.OK_STATUS;
			}

			public boolean belongsTo(Object family) {
				// Joining the manual build family lets code that waits for or cancels manual
				// builds treat this job like other user-started builds.
				if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family)
					return true;
				return false;
			}
		};

		// When the make preference says targets should not build in the background, a progress
		// dialog is attached; the job is scheduled right after in both cases.
		if (!MakePreferencePage.isBuildTargetInBackground())
			runWithProgressDialog(shell, targetJob);
		
		targetJob.schedule();
	}

	private void build(IProgressMonitor monitor, IResource resource) throws CoreException {
		// The project needs either this plug-in's nature or the make nature; otherwise nothing is
		// built.
		ICProject cprj = resource != null ? CoreModel.getDefault().create(resource.getProject()) : null;
		IProject prj = cprj != null ? cprj.getProject() : null;
		if (prj != null && !prj.hasNature("com.pelviza.lxnetes.build.LxNETESPrjNature") //$NON-NLS-1$
				&& !prj.hasNature(MakeProjectNature.NATURE_ID))
			prj = null;
		
		final IProject project = prj; 
		
		if (project != null) {
			// buildInfo reads the make builder's stored settings for the project, while info
			// writes its attributes into infoMap, which later becomes the make builder's
			// arguments.
			final IMakeBuilderInfo buildInfo = MakeCorePlugin.createBuildInfo(project, TARGET_BUILDER_ID);
			final HashMap<String, String> infoMap = new HashMap<String, String>();
			final IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(infoMap, TARGET_BUILDER_ID);

			// Backup the build info
			info.setBuildAttribute(IMakeCommonBuildInfo.BUILD_COMMAND, buildInfo.getBuildCommand().toOSString());
			info.setBuildAttribute(IMakeCommonBuildInfo.BUILD_ARGUMENTS, buildInfo.getBuildArguments());
			info.setUseDefaultBuildCmd(buildInfo.isDefaultBuildCmd());
			info.setStopOnError(buildInfo.isStopOnError());
			// Full and incremental builds are both enabled in the map because the loop below
			// requests FULL_BUILD for every builder.
			info.setFullBuildEnable(true);
			info.setIncrementalBuildEnable(true);
	

			// The resolved target, such as "all" or "all configabc" from setConfigTarget, is
			// stored as the incremental target attribute.
			info.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL, target);

			// Set environment
			info.setEnvironment(buildInfo.getEnvironment());
			info.setAppendEnvironment(buildInfo.appendEnvironment());

			// Apply the build location
			info.setBuildAttribute(IMakeCommonBuildInfo.BUILD_LOCATION, project.getFullPath().toString());

			// Save error parser option
			IMakeBuilderInfo projectInfo = MakeCorePlugin.createBuildInfo(project, TARGET_BUILDER_ID);
			// projectInfo is a second read of the same project settings, used only for the error
			// parsers.
			info.setErrorParsers(projectInfo.getErrorParsers());

			IWorkspaceRunnable op = new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					// Walks the project's build spec in order, one unit of work per command, so
					// the other builders also run a full build.
					ICommand[] commands = project.getDescription().getBuildSpec();
					monitor.beginTask("", commands.length); //$NON-NLS-1$

					for (int i = 0; i < commands.length; i++) {
						if (commands[i].getBuilderName().equals(TARGET_BUILDER_ID))
							project.build(IncrementalProjectBuilder.FULL_BUILD, TARGET_BUILDER_ID, infoMap,	new SubProgressMonitor(monitor, 1));
						else
							project.build(IncrementalProjectBuilder.FULL_BUILD, commands[i].getBuilderName(), commands[i].getArguments(), new SubProgressMonitor(monitor, 1));
					}
					monitor.done();
				}
			};
			try {
				ResourcesPlugin.getWorkspace().run(op, monitor);
			} finally {
				monitor.done();
			}
		}
	}
	

	/**
	 * Set the target from the initialization data.
	 */
	public void setInitializationData(IConfigurationElement config,	String propertyName, Object data) throws CoreException {
		try {
			// Without initialization data the target stays at its default "all".
			if (data == null) {
				return;
			}
			setConfigTarget((String)data);

		} catch (NumberFormatException e) {
			//do nothing
		}
	}
	
	/**
	 * Set configuration target
	 */	
	private void setConfigTarget(String data) {
		this.configTarget = data;
		this.target = data;
		this.noKdeGnome = false;
		
		// Tokens are split on single spaces and rejoined with one space; with preference "abc",
		// "all config_x" becomes "all configabc", while "all" alone is left as is.
		if (this.target.contains(CONFIGURE_TARGET)) {
			String [] targets = this.target.split(" "); //$NON-NLS-1$
			StringBuffer finalTarget = new StringBuffer();
			
			for (int i=0; i < targets.length; i++) {
				
				if (targets[i].contains(CONFIGURE_TARGET))
					targets[i] = processConfigTarget(targets[i]);
				
				if (finalTarget.length() > 0)
					finalTarget.append(" "); //$NON-NLS-1$
				
				finalTarget.append(targets[i]);
			}
	
			this.target = finalTarget.toString();
		}
	}



	/**
	 * Check and set config target
	 * 
	 * @param target
	 * @return the processed config target
	 */
	private String processConfigTarget(String target) {
		// With preference "abc", "config_x" splits into two parts and becomes "configabc";
		// "config" alone, or a token with several underscores, becomes just "abc".
		String v[] = target.split("_"); //$NON-NLS-1$
		String value = LxnetesPlugin.getDefault().getConfigTargetPreference();
		
		if (value != null && value.length() > 0) {

			if (v.length == 2) {
				target = new StringBuilder(v[0]).append(value).toString();
			}
			else
				target = value;
		}
		else {
			// An empty or missing preference sets noKdeGnome and keeps only the part before the
			// first underscore, so "config_x" becomes "config".
			noKdeGnome = true;
			target = v[0];
		}
		return target;
	}

	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
		// Called by the workbench for object contributions; stores the part and its shell for
		// later dialogs.
		this.shell = targetPart.getSite().getShell();
	}
}
