/*
 * Creates a C or C++ managed project for a sample without user input, by building the matching
 * nested wizard and finishing it in code. createProject runs its work on the display thread
 * through syncExec, so the project field is set before it is returned. configureWizard fills the
 * main page by walking its controls. Each wizard's performFinish copies the sample files, lets the
 * base wizard create the project, then applies the build configuration. A sample with neither
 * nature leaves project as it was, which is null for a new creator.
 */
package com.pelviza.lxnetes.projects.sample.internal.core;

import com.pelviza.lxnetes.managedbuild.ui.wizards.LxCCManagedWizard;
import com.pelviza.lxnetes.managedbuild.ui.wizards.LxCManagedWizard;
import com.pelviza.lxnetes.projects.sample.LxPrjSamplesPlugin;
import com.pelviza.lxnetes.projects.sample.core.ISampleProject;

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;
import org.eclipse.cdt.ui.wizards.CDTMainWizardPage;
import org.eclipse.cdt.ui.wizards.EntryDescriptor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DELAppSampleProjectCreator {
	private IProject project;

	public DELAppSampleProjectCreator(){		
	}

	/**
	 * Blocks the caller until the runnable has finished, because syncExec waits for it.
	 * isParentStatic and linkedParentName are only passed through to the build configuration step
	 * in performFinish.
	 */
	public IProject createProject(final String projectName, final ISampleProject sample, final boolean isParentStatic, final String linkedParentName, final Shell shell) {
        shell.getDisplay().syncExec(new Runnable() {
            
            public void run() {
            	// C nature is checked first, so a sample that reports both natures gets the C
            	// wizard.
            	if(sample.isCNature()){
            		LxCSampleWizard wizard = new LxCSampleWizard(projectName, sample, isParentStatic, linkedParentName);
            		wizard.init(LxPrjSamplesPlugin.getDefault().getWorkbench(), null);
            		
            		// The dialog is created so that the wizard's pages and their controls exist
            		// before configureWizard reads them; it is not opened here.
            		WizardDialog dialog = new WizardDialog(wizard.getShell(), wizard);
            		dialog.create();
            		wizard.setProject(projectName, sample);
                	dialog.setBlockOnOpen(false);                		
            		// performFinish is called directly in place of the Finish button, and the
            		// created project is then read back from the wizard.
            		wizard.performFinish();
        			project = wizard.getLastProject();
        			// Cancel is switched off while the dialog closes, so any performCancel call in
        			// that window returns false instead of running the base cancel; it is switched
        			// back on afterwards.
        			wizard.setCancelInProgress(false);
            		dialog.close();
                	wizard.setCancelInProgress(true);            			

            	}
            	else if(sample.isCCNature()){

            		// Same sequence as the C branch, using the C++ wizard.
            		LxCCSampleWizard wizard = new LxCCSampleWizard(projectName, sample, isParentStatic, linkedParentName);
            		wizard.init(LxPrjSamplesPlugin.getDefault().getWorkbench(), null);
            		WizardDialog dialog = new WizardDialog(wizard.getShell(), wizard);
            		dialog.create();      

            		wizard.setProject(projectName, sample);
                	dialog.setBlockOnOpen(false);
            		wizard.performFinish();
        			project = wizard.getLastProject();
        			wizard.setCancelInProgress(false);
            		dialog.close();
                	wizard.setCancelInProgress(true);                			
            	}

                return; 
            }  	    
        });
        return project;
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
	
	private void configureWizard(String projectName, ISampleProject sample, CDTMainWizardPage mainPage, CDTCommonProjectWizard wizard){
		// Relies on the main page layout: the first child composite holds the project name Text
		// and the third holds the project type Tree. A different layout breaks these indexes or
		// casts.
		Composite container = (Composite) mainPage.getControl();

		Control[] pageControl = container.getChildren();
		// get project name text field from Main Page
		Control[] nameControl = ((Composite)pageControl[0]).getChildren();
		// Only the first Text found is filled.
		for(int i=0; i< nameControl.length; i++){
			if(nameControl[i] instanceof Text){
				((Text)nameControl[i]).setText(projectName);
				break;
			}
		}

		// select the project type entry that matches the sample type
		Control[] treeControl = ((Composite)pageControl[2]).getChildren();
		for(int i=0; i<treeControl.length; i++){
			if(treeControl[i] instanceof Tree){
				boolean found = false;
				TreeItem[] items = ((Tree)treeControl[i]).getItems();
				for(int j=0; j< items.length; j++){
					EntryDescriptor ed = (EntryDescriptor) items[j].getData("EntryDescriptor");					
					// An entry matches when its name occurs anywhere in the sample type's complete
					// name. The first match is selected, and a Selection event is sent so the page
					// reacts as it would to a click.
					if(sample.getType().getCompleteName().indexOf(ed.getName()) != -1){
						((Tree)treeControl[i]).setSelection(items[j]);
						((Tree)treeControl[i]).notifyListeners(SWT.Selection, new Event()); 							
						found = true;
						break;
					}
				}
				if(found)
					break;
			}
		}

		// The following pages are only checked, and a missing one is logged; configuration goes on
		// either way.
		IWizardPage addlProjectSettingsPage = mainPage.getNextPage();
		if (addlProjectSettingsPage == null)
			LxPrjSamplesPlugin.logError("Cannot access Configuration Selection page.", null);
		else {
			IWizardPage envConfPage = addlProjectSettingsPage.getNextPage();
			if (envConfPage == null) 
				LxPrjSamplesPlugin.logError("Cannot access Environment Configuration page.", null);

			IWizardPage installPage = envConfPage == null ? null : envConfPage.getNextPage();
			if (installPage == null) 
				LxPrjSamplesPlugin.logError("Cannot access Install Properties page.", null);
		}
		// Registers this wizard as the Wizard property of the install page, whether or not the
		// pages above were found.
		MBSCustomPageManager.addPageProperty("com.pelviza.lxnetes.managedbuild.ui.wizards.NFSInstallPage", "Wizard",wizard);
	}


	/**
	 * Wizard for creating DEL C Sample Projects
	 * <p/> 
	 */
	private class LxCSampleWizard extends LxCManagedWizard{
		String projectName; 
		ISampleProject sample;
		/**
		 * Starts true so that ordinary cancels work normally; createProject clears it only around
		 * closing the dialog.
		 */
		private boolean isCancelInProgress = true;
		
		private String linkedParentName = null;
		private boolean isParentStatic = false;

		public LxCSampleWizard(String projectName, ISampleProject sample, boolean isParentStatic, String linkedParentName){
			super();
			this.sample = sample;
			this.projectName = projectName;	
			this.linkedParentName = linkedParentName;
			this.isParentStatic = isParentStatic;
		}

		protected void setCancelInProgress(boolean cancel){
			isCancelInProgress = cancel;
		}
		
		protected boolean isCancelInProgress(){
			return isCancelInProgress;
		}
		
		/**
		 * While cancel is off, returns false without cancelling.
		 */
		public boolean performCancel(){
			if(this.isCancelInProgress()){
				return super.performCancel();
			}
			return false;
		}
		
		/**
		 * Applies the outer creator's configureWizard to this wizard's main page.
		 */
		protected void setProject(String projectName, ISampleProject sample){
			configureWizard(projectName, sample, fMainPage, this);							
		}

		/**
		 * Order matters. The sample files are copied to the location path plus the project name,
		 * so /ws plus demo gives /ws/demo, before the base finish creates the project. The build
		 * configuration is applied afterwards because it needs that project. The base result is
		 * returned.
		 */
		public boolean performFinish(){   
			getSampleProjectManager().copyTemplate((new Path(fMainPage.getLocationPath().toOSString())).append(this.projectName).toOSString(), sample);		      
			boolean value = super.performFinish();

			getSampleProjectManager().setCDTBuildConfiguration(this.projectName, this.sample, this.isParentStatic, this.linkedParentName);			
			
			return value;
		}				
	}

	/**
	 * Wizard for creating DEL C++ Sample Projects
	 * <p/> 
	 */
	private class LxCCSampleWizard extends LxCCManagedWizard{
		String projectName; 
		ISampleProject sample;
		private boolean isCancelInProgress = true;
		private String linkedParentName = null;
		private boolean isParentStatic = false;

		public LxCCSampleWizard(String projectName, ISampleProject sample, boolean isParentStatic, String linkedParentName){
			super();
			this.sample = sample;			
			this.projectName = projectName;
			this.linkedParentName = linkedParentName;	
			this.isParentStatic = isParentStatic;
		}

		protected void setCancelInProgress(boolean cancel){
			isCancelInProgress = cancel;
		}
		
		protected boolean isCancelInProgress(){
			return isCancelInProgress;
		}
		
		public boolean performCancel(){
			if(this.isCancelInProgress()){
				return super.performCancel();
			}
			return false;
		}
		
		protected void setProject(String projectName, ISampleProject sample){
			configureWizard(projectName, sample, fMainPage, this);							
		}

		/**
		 * Same order as the C wizard: copy the files, run the base finish, then apply the build
		 * configuration.
		 */
		public boolean performFinish(){
			getSampleProjectManager().copyTemplate((new Path(fMainPage.getLocationPath().toOSString())).append(this.projectName).toOSString(), sample);		      
			boolean value = super.performFinish(); 
			getSampleProjectManager().setCDTBuildConfiguration(this.projectName, this.sample, this.isParentStatic, this.linkedParentName);			
			return value;
		}			
	}
}
