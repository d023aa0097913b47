/*
 * Workbench action that runs an install for a selected project or build folder, enabling itself
 * from the selection, the project's natures and persistent properties, and its error markers. The
 * selection lives in a static field shared by all instances and is taken only from two named
 * views. A project with the build nature runs a make target chosen by which build subfolder is
 * selected; a managed project runs InstallAppAction. A post-build resource listener, registered in
 * init and removed in dispose, refreshes the enabled state after the selected project builds.
 */
package com.pelviza.lxnetes.managedbuild.ui;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.ui.AbstractBuildAction;
import com.pelviza.lxnetes.build.ui.views.actions.MakeTargetAction;
import com.pelviza.lxnetes.managedbuild.LxnetesManagedbuildPlugin;
import com.pelviza.lxnetes.managedbuild.ui.views.actions.InstallAppAction;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

public class InstallAction extends AbstractBuildAction implements IResourceChangeListener{

	/**
	 * Static, so the last accepted selection from any instance is used by all.
	 */
	private static ISelection selection;
	/**
	 * When true, getTarget returns plain "install" whatever is selected.
	 */
	private boolean fullInstall = false;
	/**
	 * Action last passed to selectionChanged, refreshed by resourceChanged; null until then.
	 */
	private IAction fAction = null; 
	
	public static void initStartup() {}

	@Override
	public void init(IWorkbenchWindow window) {
		super.init(window);
		// Registered for POST_BUILD events only.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,IResourceChangeEvent.POST_BUILD);
	}

	@Override
	public void init(IViewPart view) {
		super.init(view);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,IResourceChangeEvent.POST_BUILD);
	}

	public void setFullInstall(boolean full) {
		this.fullInstall = full;
	}

	@Override
	protected void runBuildAction(IProject prj) {
		try {
			// The build nature is checked first, so a project with both natures runs the make
			// target.
			if (prj != null && prj.hasNature("com.pelviza.lxnetes.build.LxNETESPrjNature"))
			{
				MakeTargetAction makeAction = new MakeTargetAction(selection,getTarget());
				makeAction.init(viewPart);
				makeAction.run(null);
			}
			else if ( prj != null && prj.hasNature("com.pelviza.lxnetes.managedbuild.LxNETESManagedPrjNature") ) {
				
				InstallAppAction installAction = new InstallAppAction(selection);
				installAction.init(viewPart);
				installAction.run(null);
				
			}
		} catch (CoreException e){
			// hasNature throws CoreException for a missing or closed project.
			MessageDialog.openError(window.getShell(),"Install action",e.getMessage());
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		// Selections from views other than the two named ones are ignored and leave the state
		// unchanged.
		IViewPart view = viewPart.getAdapter(IViewPart.class);
		
		if (view != null)
		{
			String id = view.getViewSite().getId();
			if (id != null)
			{
				if ( id.equals("org.eclipse.cdt.ui.CView") || id.equals("com.pelviza.lxnetes.views.projectExplorer") )
				{
					InstallAction.selection = selection;
					fAction = action;
					updateActionState(action);
				}
			}
		}
	}

	protected void updateActionState(IAction action) {
		try {
			IResource r = getSelectedResource();
			if ( r == null) {
				action.setEnabled(false);
				return;
			}	
			// Without a build-nature project, only a managed project can enable the action, and
			// only with no blocking errors and an install selection property of "true";
			// parseBoolean gives false for an unset property.
			IProject prj = getLxNETESProject();
			if ( prj == null) {
				if (! isLxNETESMngProject()) {
					action.setEnabled(false);
					return;
				} else {
					ICProject cprj = getSelectedCProject();
					//If exists error markers disable menu!!!!
					action.setEnabled( !areThereProblems(cprj.getProject()) && 
							Boolean.parseBoolean(cprj.getProject().getPersistentProperty(LxnetesManagedbuildPlugin.installSel)));
					return;
				} 
			}
			//If exists error markers disable menu!!!
			if (r instanceof IProject) {
				action.setEnabled(!areThereProblems((IProject)r));
				return;
			}

			// A folder qualifies only directly under a folder named build, with no blocking errors
			// and its matching with* property "true"; e.g. build/rootfs needs withRootfs, and any
			// other name disables.
			boolean enable = r != null && 
			r.getParent() != null && 
			r.getParent().getName().equals("build");	 //$NON-NLS-1$
			enable = enable && !areThereProblems(r.getProject());
			String name = r.getName();

			// Kernel folder enable flag
			if (name.equals("kernel")) 	
				enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withKernel));
			// Rootfs folder enable flag	
			else if (name.equals("rootfs"))	
				enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withRootfs));
			// U-Boot folder enable flag	
			else if (name.equals("U-Boot"))	
				enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withUBoot));
			// User Applications folder enable flag	
			else if (name.equals("apps"))	
				enable = enable && Boolean.parseBoolean(prj.getPersistentProperty(LxnetesBuildPlugin.withApps));
			else
				enable = false;
			action.setEnabled(enable);
		} catch (CoreException e) {
			// A failed marker search or property read disables the action.
			action.setEnabled(false);
		}		
	}
	
	private boolean areThereProblems(IProject prj) throws CoreException {
		IMarker[] markers = prj.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		for ( int i = 0 ; i < markers.length; i++ ) {
			// Markers without a severity default to warning and never block; errors from the
			// source id "digiel.install.process" are also ignored.
			if ( markers[i].getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING) == IMarker.SEVERITY_ERROR ) {
				if ( !markers[i].getAttribute(IMarker.SOURCE_ID,"").equals("digiel.install.process"))
					return true;
			}
		}
		return false;
	}
	
	protected IResource getSelectedResource()
	{
		// Only the first adaptable element is used; its IResource adapter may be null.
		if(selection instanceof IStructuredSelection)
		{
			Object[] selections = ((IStructuredSelection)selection).toArray();

			for(int i = 0; i < selections.length; i++) {
				if(!(selections[i] instanceof IAdaptable))
					continue;
				return ((IAdaptable)selections[i]).getAdapter(IResource.class);
			}	
			return null;
		}
		return null;
	}
	
	protected String getTarget() {
		String t="install";
		if ( !fullInstall ) {
			if(selection instanceof IStructuredSelection)
			{
				Object[] selections = ((IStructuredSelection)selection).toArray();

				for(int i = 0; i < selections.length; i++) {
					if(!(selections[i] instanceof IAdaptable))
						continue;
					// Every pass uses getSelectedResource, so the target always reflects the first
					// adaptable element. Paths are compared segment by segment, e.g.
					// build/kernel/src gives install_kernel; paths outside the four folders keep
					// install.
					IResource r = getSelectedResource();

					Path p = new Path(r.getProjectRelativePath().toOSString()); 	// Selected Path
					Path kernelPath = new Path("/build/kernel");		// Kernel Path
					Path rootfsPath = new Path("/build/rootfs");		// Rootfs Path
					Path ubootPath 	= new Path("/build/U-Boot");		// UBoot Path
					Path appsPath 	= new Path("/build/apps");	// Application Path

					if ( kernelPath.isPrefixOf(p) )
						t ="install_kernel";
					else if ( rootfsPath.isPrefixOf(p)) 
						t = "install_rootfs";
					else if ( ubootPath.isPrefixOf(p))
						t = "install_uboot";
					else if ( appsPath.isPrefixOf(p))
						t = "install_apps";	
				}	
			}	
		}
		return t;
	}

	public void resourceChanged(IResourceChangeEvent event) {
		 Object obj = event.getSource();
		 // Reacts only to post-build events whose source is a project.
		 if (obj != null && obj instanceof IResource && 
				 ((IResource) obj).getType() == IResource.PROJECT && 
				 event.getType() == IResourceChangeEvent.POST_BUILD) {
			
			 IResource resource = getSelectedResource();
			 if ( resource == null || !(resource instanceof IProject))
				 return;
			 // The state is refreshed only when the built project is the one selected.
			 if ( resource.equals((IResource)obj))
				 updateActionState(fAction);
		 }
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Unregisters the listener added in init.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}
}
