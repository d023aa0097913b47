package com.pelviza.lxnetes.projects.sample.core.processes;

import com.pelviza.lxnetes.projects.sample.LxPrjSamplesPlugin;
import com.pelviza.lxnetes.projects.sample.core.ISampleProject;
import com.pelviza.lxnetes.projects.sample.internal.core.DELAppSampleProjectCreator;
import com.pelviza.lxnetes.projects.sample.internal.core.SampleProjectManager;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Sample-Template Process Runner.  
 * <p/>
 * This Process Runner is used to create a new Sample project
 * and copy the templates to the project folder.
 * <p/> 
 */
public class AddTemplateCode extends ProcessRunner {
	/**
	 * Holds the workspace auto-build flag captured by turnOffAutoBuild so that restoreAutoBuild
	 * can put it back.
	 */
	protected boolean savedAutoBuildingValue;
	/**
	 * The process entry point.
	 * <p/>
	 * This method is used to create a new Template project. 
	 * By calling this method the process runner will copy the template 
	 * source and the binary files in the respective folders. Then, the 
	 * projects will be created and configured 
	 * 
	 * @param args (project name and templateId) are mandatory
	 */	
	public void process(TemplateCore template, 
							ProcessArgument[] args, 
							String processId,
							IProgressMonitor monitor) throws ProcessFailureException {
		
		try {
			String projectName = args[0].getSimpleValue();
			IProject projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			// Returns before auto build is touched, so nothing needs restoring on this path.
			if (!projectHandle.exists())
				return;

			// turn auto build off while the project is set up
			turnOffAutoBuild(ResourcesPlugin.getWorkspace());

			String id = args[1].getSimpleValue();
			// Auto build is already off here, so every return from this point restores it first; a
			// new exit path must do the same.
			if (id == null || id.length() == 0) {
				restoreAutoBuild(ResourcesPlugin.getWorkspace());
				return;				
			}

			final ISampleProject sample = LxPrjSamplesPlugin.getDefault().getSampleProjectManager().getSampleProject(id);
			if (sample == null) {
				restoreAutoBuild(ResourcesPlugin.getWorkspace());
				return;				
			}
			
			// Files are copied straight to disk, then the build configuration is applied, then the
			// refresh makes the copied files visible to the workspace.
			try {
				getSampleProjectManager().copyTemplate(projectHandle.getLocation().toOSString(), sample);
				getSampleProjectManager().setCDTBuildConfiguration(projectName, sample, false, null);
				
				projectHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException | RuntimeException e) {
				restoreAutoBuild(ResourcesPlugin.getWorkspace());
				throw e;
			}

			// Check if it is necessary to create a linked executable project
			if (sample.getLinkedSample() != null && 
					LxPrjSamplesPlugin.getDefault().getSampleProjectManager().
					getSampleProject(sample.getLinkedSample()).getType().getName().equals("Executable")) {
				final ISampleProject linkedPrj = LxPrjSamplesPlugin.getDefault().getSampleProjectManager().
				getSampleProject(sample.getLinkedSample());
				final String name = getSampleProjectManager().getUniqueProjectName(linkedPrj.getName());
				
				// asyncExec only queues the work on the UI thread, so the linked project can be
				// created after this method has returned and auto build has been restored.
				LxPrjSamplesPlugin.getStandardDisplay().asyncExec(new Runnable() {
					public void run() {
						 DELAppSampleProjectCreator creator = new DELAppSampleProjectCreator();
						 // Passes the parent project's name and whether the parent sample is a
						 // static library to the linked project.
						 creator.createProject(name, linkedPrj, sample.getType().getName().equals("StaticLib"), projectName, LxPrjSamplesPlugin.getStandardDisplay().getActiveShell());
					}					
				});
			}
			restoreAutoBuild(ResourcesPlugin.getWorkspace());
			return;			
		} catch (CoreException e) {
			// Wraps workspace failures so the template engine reports them with their cause.
			throw new ProcessFailureException("Import sample files Failure: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Returns the SampleProjectManager, which provides
	 * the sample projects information.
	 * 
	 * @return SampleProjectManager
	 */
	private SampleProjectManager getSampleProjectManager(){
		return LxPrjSamplesPlugin.getDefault().getSampleProjectManager();

	}

	
	/**
	 * Calling this twice before restoreAutoBuild saves false the second time, and the original
	 * setting is then lost.
	 */
	protected final void turnOffAutoBuild(IWorkspace workspace) throws CoreException {
		IWorkspaceDescription workspaceDesc = workspace.getDescription();
		savedAutoBuildingValue = workspaceDesc.isAutoBuilding();
		workspaceDesc.setAutoBuilding(false);
		workspace.setDescription(workspaceDesc);
	}

	protected final void restoreAutoBuild(IWorkspace workspace) throws CoreException {
		IWorkspaceDescription workspaceDesc = workspace.getDescription();
		workspaceDesc.setAutoBuilding(savedAutoBuildingValue);
		workspace.setDescription(workspaceDesc);
	}	
}
