/*
 * Builds a Digi EL kernel/rootfs/U-Boot project on top of the CDT new C project wizard. The main
 * page and the NFSROOT/TFTP page share one LxPrjConfig, which holds the user's choices. doRun
 * first prepares the project directory on disk, either creating it or emptying it with rm -rf
 * after the user confirms, and then calls LxnetesBuildPlugin.configure. Only if that succeeds does
 * it let the superclass create the workspace project. It then adds natures, sets the make builder
 * targets, scanner discovery and a null indexer, and writes the selections and toolchain path into
 * an LxProjectDescriptor before refreshing. The epilogue shows any errors and warnings the build
 * plugin collected.
 */
package com.pelviza.lxnetes.build.ui.wizards;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.LxnetesBuildUIImages;
import com.pelviza.lxnetes.build.internal.ui.LxPrjConfig;
import com.pelviza.lxnetes.build.nature.LxNETESProjectNature;
import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;
import com.pelviza.lxnetes.ui.ILxDirTargetNames;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.cdt.core.ICDescriptorOperation;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IContainerEntry;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigNature;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigScope;
import org.eclipse.cdt.make.internal.core.scannerconfig.DiscoveredPathContainer;
import org.eclipse.cdt.make.internal.core.scannerconfig2.ScannerConfigProfileManager;
import org.eclipse.cdt.make.internal.ui.MakeUIPlugin;
import org.eclipse.cdt.make.ui.wizards.MakeProjectWizardOptionPage;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.ui.wizards.NewCProjectWizard;
import org.eclipse.cdt.ui.wizards.NewCProjectWizardPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard used to create new LxNETES projects
 * 
 */
public class LxNETESProject extends NewCProjectWizard implements
				ILxDirTargetNames {

	/*****************************************************************************************************
	 *****************************************************************************************************
	 * ATTRIBUTES
	 *****************************************************************************************************
	 ****************************************************************************************************/
	// OS
	protected static final String OS_NAME = "Digi EL";
	
	/* LxNETES Project */
	protected static final String WZ_TITLE = OS_NAME + " Kernel/Rootfs/U-Boot Project Wizard"; 
	protected static final String WZ_DESCRIPTION = "Create a new "+OS_NAME+" Kernel/Rootfs/U-Boot project";  
	public static final String WZ_NAME = "DigiELWizardPage";
	/**
	 * Main page that the project handle, location path and default-location getters read; those
	 * getters throw UnsupportedOperationException while it is null.
	 */
	protected NewLxNETESProjectWizardPage fMainPage;

	/* NFSROOT/TFTP options page */
	protected static final String WZ_NFSROOT_TFTP_TITLE = "NFSROOT/TFTP Configuration";
	protected static final String WZ_NFSROOT_TFTP_DESC = "Select the NFSROOT/TFTP Configuration";
	protected static final String WZ_NFSROOT_TFTP_NAME = "NFSROOT/TFTP Configuration";
	/**
	 * Supplies the NFS/TFTP choices passed to configure and writes its own values into the
	 * descriptor in populateProject.
	 */
	protected NFSRootTFTPWizardPage NFSRootTFTPPage;
	
	/* C/C++ options page */
	protected static final String WZ_MAKE_OPTION_TITLE = "C/Make Project Settings";
	protected static final String WZ_MAKE_OPTION_DESC = "Define the project and 'make' builder settings";
	
	/* Project descriptor. */
	private LxProjectDescriptor desc;

	/* Configuration selected by the user in the UI. */
	protected LxPrjConfig config;

	/* Non-zero if an error occurred creating the project. */
	private int error = 0;



	/*****************************************************************************************************
	 *****************************************************************************************************
	 * METHODS
	 *****************************************************************************************************
	 ****************************************************************************************************/
	/**
	 * Constructor.
	 */
	public LxNETESProject() {
		// Delegates to the two-argument constructor with the default title and description.
		this(WZ_TITLE, WZ_DESCRIPTION);
	}

	/**
	 * Constructor with title and description parameters.
	 * 
	 * @param title
	 *            wizard title.
	 * @param desc
	 *            wizard description.
	 */
	public LxNETESProject(String title, String desc) {
		super(title, desc);
		
		// The config is created before both pages because each page is given this same instance,
		// so choices made on either page are what createLxNETESProject and
		// populateProjectComponents later read.
		config = new LxPrjConfig();

		// Create LxNETES wizard page
		fMainPage = new NewLxNETESProjectWizardPage(WZ_NAME, config);
		fMainPage.setTitle(WZ_TITLE);
		fMainPage.setDescription(WZ_DESCRIPTION);

		// Create NFSROOT/TFTP wizard page
		NFSRootTFTPPage = new NFSRootTFTPWizardPage(WZ_NFSROOT_TFTP_NAME, config);
		NFSRootTFTPPage.setTitle(WZ_NFSROOT_TFTP_TITLE);
		NFSRootTFTPPage.setDescription(WZ_NFSROOT_TFTP_DESC);		
	}

	/*
	 * @see org.eclipse.cdt.ui.wizards.NewCProjectWizard#
	 * initializeDefaultPageImageDescriptor()
	 */
	protected void initializeDefaultPageImageDescriptor() {
		// Looks up the wizard banner image by its registry key in LxnetesBuildUIImages.
		setDefaultPageImageDescriptor(LxnetesBuildUIImages.getImageDescriptor("IMG_WIZ_LX_PRJ"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		// Sets the window title to the wizard title once the base initialization has run.
		setWindowTitle(WZ_TITLE);
	}

	/**
	 * Nothing is prepared before the run.
	 */
	protected void doRunPrologue(IProgressMonitor monitor) {
	}

	/**
	 * Errors are shown before warnings, each in its own dialog and only when the plugin returns
	 * non-null text, so both dialogs can appear one after the other.
	 */
	protected void doRunEpilogue(IProgressMonitor monitor) {
		String warns = LxnetesBuildPlugin.getWarnings();
		String errors = LxnetesBuildPlugin.getErrors();

		if ( errors != null ) {
			MessageDialog.openError(getShell(),"Errors during "+OS_NAME+" project creation",errors);
		}
		if ( warns != null ) {
			MessageDialog.openWarning(getShell(),"Warnings during "+OS_NAME+" project creation",warns);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * see org.eclipse.cdt.ui.wizards.NewCProjectWizard#doRun(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void doRun(IProgressMonitor monitor) throws CoreException {
		// A null monitor is replaced so that the SubProgressMonitor wrappers below always have a
		// parent.
		if (monitor == null)
			monitor = new NullProgressMonitor();

		// Disk preparation and configure run before the workspace project exists; if this returns
		// false, every later step is skipped and only done() runs.
		boolean createLxProject = createLxNETESProject(new SubProgressMonitor(monitor,2));
		if ( createLxProject && error == 0 ) {
			// The superclass creates the CDT project here and sets newProject, which the steps
			// below depend on.
			super.doRun(new SubProgressMonitor(monitor,3));
		
			try {
				addNature(new SubProgressMonitor(monitor, 2)); // has to happen before refreshlocal
				
			} catch (CoreException exc) {
				// The failure is logged and then rethrown, so the wizard still receives the
				// exception and no options are applied.
				LxnetesBuildPlugin.logError("Error during the creation of new project", exc);
				throw exc;
			}

			// add the make options
			// The project has been created, perform the make options.
			if (newProject != null) {
				// Make builder settings, then scanner discovery, then the indexer, each on its own
				// one-tick sub-monitor.
				performMakeOptions(new SubProgressMonitor(monitor, 1));
				performDiscoveryOptions(new SubProgressMonitor(monitor, 1));
				performIndexerOptions(new SubProgressMonitor(monitor, 1));
	
				monitor.subTask("Saving new project options"); //$NON-NLS-1$
	
				// The descriptor can only be built once the project exists, and populateProject
				// writes into it, so this must come first.
				desc = new LxProjectDescriptor(newProject);
	
				// populate project files
				populateProject();
	
				// refresh the project
				newProject.refreshLocal(IProject.DEPTH_INFINITE, monitor);
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Removes every top-level entry of the directory with one "rm -rf" call and keeps the
	 * directory itself. For example, two entries a and b give the command {rm, -rf, /p/a, /p/b}.
	 * It returns true for an empty directory or a zero exit code. On failure the directory path
	 * goes into buffer for the caller's warning, and the details go to the log.
	 */
	private boolean deleteDirContents(File deleteTo, StringBuffer buffer){
		File deleteFiles[] = deleteTo.listFiles();
		// An empty directory needs no command at all.
		if (deleteFiles.length == 0) {
			return true;
		}
		int erno = 0;
		// speed removes
		Process p = null;
		// The first two slots hold the program and its flag; each remaining slot holds one entry's
		// absolute path.
		String[] command = new String[deleteFiles.length + 2];
		command[0] = "rm"; //$NON-NLS-1$
		command[1] = "-rf"; //$NON-NLS-1$
		for (int i = 2; i < command.length; i++) {
			command[i] = deleteFiles[i - 2].getAbsolutePath();
		}
		try {
			// The error output comes through the same pipe, so a long one cannot stall the child.
			p = new ProcessBuilder(command).redirectErrorStream(true).start();
			
			InputStream input = p.getInputStream();
	
			// Collects the merged output one character at a time; it is only used in the log
			// message when the exit code is non-zero.
			String message=""; //$NON-NLS-1$
			int c;
			// The merged output is read to its end before waitFor, so the child cannot stall on a
			// full output pipe.
			try {
				while ((c = input.read()) > -1){
					message += (char) c;
				}
			} catch (IOException ioe) {
				// A read failure records the path but does not stop the method: waitFor still
				// runs, and the exit code decides the result.
				buffer.append(deleteTo.getAbsolutePath());
				LxnetesBuildPlugin.logError("Error reading output while removing project "+ //$NON-NLS-1$
						deleteTo.getName() + " contents.", ioe); //$NON-NLS-1$
			}
			try {
				erno = p.waitFor();
				
				// On a non-zero exit code the merged output read above goes into the log message.
				if(erno!=0){
					if(buffer.length()==0)buffer.append(deleteTo.getAbsolutePath());
					LxnetesBuildPlugin.logError("Error while removing project "+ //$NON-NLS-1$
							deleteTo.getName() + " contents: " +message, null); //$NON-NLS-1$
				}
			} catch (InterruptedException ie) {
				if(buffer.length()==0)buffer.append(deleteTo.getAbsolutePath());
				LxnetesBuildPlugin.logError("Error while waiting for project "+ //$NON-NLS-1$
						deleteTo.getName() + " removing", ie); //$NON-NLS-1$
			}
			if (erno == 0) return true;
			else return false;
		} catch (IOException e) {
			if(buffer.length()==0)buffer.append(deleteTo.getAbsolutePath());
			// Failing to start the process is logged as a CoreException with status code 120.
			IStatus status = new Status(IStatus.ERROR,
					"com.pelviza.lxnetes.build", 120,
					"Exception occurred executing command line.", e); //$NON-NLS-1$
			LxnetesBuildPlugin.logError(null ,new CoreException(status));
			return false;
		}
	}
	
	/**
	 * Works out the project directory, makes sure it exists and is empty, then runs configure on
	 * it. If the user declines the deletion, or the deletion fails, it throws
	 * OperationCanceledException. It returns true only when the directory was usable and configure
	 * did not return -1.
	 */
	private boolean createLxNETESProject(IProgressMonitor monitor) throws CoreException {
		boolean ret = false;
		// -1 is the failure value of configure; it is also the starting value, so a null path
		// leads to a false result.
		int erno = -1;
		String err="";

		if (monitor == null)
			monitor = new NullProgressMonitor();

		// run cmd
		monitor.beginTask("Creating " + OS_NAME + " project "+"with Make builder...", 2);
		
		IPath projectPath = null;
		
		if (getUseDefaultLocation()){
			// With the default location, the directory is the location plus the project name, so
			// /ws with project "kern" gives /ws/kern. Otherwise the chosen location is used as the
			// project directory itself.
			projectPath = getLocationPath().append(getProjectHandle().getName());
		} else {
			projectPath = getLocationPath();
		}
		
		// With a null path, no disk work is done and ret stays false.
		if(projectPath!=null){
			File projectDir = new File(projectPath.toString());
			
			if(!projectDir.exists()){
				
				ret = projectDir.mkdirs();
				if(!ret){
					err = "Directory " + projectDir.getAbsolutePath() + " does not have permissions to create a new project";
				}
	
			}else{
				err = "Directory " + projectDir.getAbsolutePath() + " already exists";
				// An existing directory is accepted without prompting only when it has no entries.
				ret = (projectDir.list().length==0);
			}
			
			if(!ret){
				// Cancel throws OperationCanceledException, which ends the project creation; OK
				// proceeds to empty the directory.
				ret = MessageDialog.openConfirm(getShell(), 
						WZ_TITLE, 
						"Directory " + projectDir.getAbsolutePath() +" is not empty:\n" +
						"  * Press OK to remove directory contents.\n" +
						"  * Press Cancel to change the project name or path, or to abort this wizard.\n\n" +
						"NOTE: To import an existing " + OS_NAME + " Kernel/Rootfs/U-Boot Project, abort this wizard and " + 
						"select the Import wizard in File > Import... > "+OS_NAME+" > " + OS_NAME + " Kernel/Rootfs/U-Boot Project.\n\n" +
						"Do you want to remove the "+ projectDir.getAbsolutePath() +" directory contents?");

				if(ret) {
					StringBuffer buffer = new StringBuffer();
					// The buffer receives the path that failed, which is shown in the warning
					// below.
					ret = deleteDirContents(projectDir, buffer);
					if(!ret){
						MessageDialog.openWarning(getShell(), 
								WZ_TITLE, 
								"Problems while trying to remove: " + buffer.toString().trim());
						throw new OperationCanceledException();
					}
				}else{
					throw new OperationCanceledException();
				}				
			}						

			if (ret) {
				// Passes the component and image choices from the shared config, the platform, the
				// NFS/TFTP choices from the second page, and the directory.
				erno = LxnetesBuildPlugin.configure(config.getRootfsSelection(),config.getUBootSelection(),
						config.getKernelSelection(),config.getKernelModulesSelection(),
						config.getApplicationsSelection(),
						getPlatform(),
						getUseNFS(),getNFSDirectory(), getUseTFTP(),getTFTPDirectory(),
						config.getRootfsImgName(),config.getUBootImgName(),config.getKernelImgName(),
						null,projectDir);
				// Only -1 counts as failure; the dialog points to the .log file under the
				// workspace .metadata folder, and the method then returns false.
				if(erno == -1) {
					MessageDialog.openError(getShell(), 
							WZ_TITLE, 
							"Error while creating " + OS_NAME + " Kernel/Rootfs/U-Boot project. " +
							"See the log file " + LxnetesBuildPlugin.getWorkspace().getRoot().getLocation().append(".metadata/.log") + ".");
				}
			} else {
				if(err.equals("")) err = "Directory " + projectDir.getAbsolutePath() + " is not an empty directory";
				IStatus status = new Status(IStatus.ERROR,"com.pelviza.lxnetes.build",
						77, err, null);
				throw new CoreException(status);
			}
		}

		// True only when the directory ended up ready and configure did not report -1.
		if(!ret || erno == -1) return false;
		else return true;
	}
	
	/**
	 * Adds the LxNETES nature, the make nature and the scanner configuration nature to the project
	 */
	protected void addNature(IProgressMonitor monitor) throws CoreException {
		// Two ticks, one for each nature added with a sub-monitor; the scanner configuration
		// nature is added without progress.
		monitor.beginTask("", 2);
		monitor.subTask("Adding " + OS_NAME + " Nature"); //$NON-NLS-1$
		LxNETESProjectNature.addNature(getProjectHandle(), new SubProgressMonitor(monitor, 1));
		monitor.subTask("Adding C Nature");
		MakeProjectNature.addNature(getProjectHandle(), new SubProgressMonitor(monitor, 1));
		ScannerConfigNature.addScannerConfigNature(getProjectHandle());
		monitor.done();
	}

	/** 
	 * This just marks the project as using the make builder instead
	 * of the internal builder
	 * @param monitor
	 */
	private void performMakeOptions(IProgressMonitor monitor)
		throws CoreException {
		// These make plugin preferences are only used when there is no new project.
		Preferences fPrefs = MakeCorePlugin.getDefault()
			.getPluginPreferences();
		String fBuilderID = MakeBuilder.BUILDER_ID;
			
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
			
		IWorkspace workspace = MakeUIPlugin.getWorkspace();
			
		// Configures the make builder: auto build off, incremental and clean builds on with the
		// targets "build" and "clean", and full build on.
		IWorkspaceRunnable op = new IWorkspaceRunnable() {
		    public void run(IProgressMonitor monitor) throws CoreException {
		        monitor.beginTask(MakeUIPlugin.getResourceString("SettingsBlock.monitor.applyingSettings"), 1); //$NON-NLS-1$
	
		        IMakeBuilderInfo info = null;
		        // With a project, the builder info is tied to it, and a failure to create it is
		        // logged and the settings are skipped; without a project, the plugin preferences
		        // are configured instead.
		        if (getNewProject() != null)
		        {
		            try {
		                info = MakeCorePlugin.createBuildInfo(getNewProject(), fBuilderID);
		            } catch (CoreException e) {
		                MakeCorePlugin.log(e);
		                return;
		            }
		        } else {
		            info = MakeCorePlugin.createBuildInfo(fPrefs, fBuilderID, true);
		        }
		            
		        info.setAutoBuildEnable(false);
		        // The auto-build target is set to "build" even though auto build is switched off
		        // just above.
		        info.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_AUTO, "build");
		            
		        info.setIncrementalBuildEnable(true);
		        info.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL, "build");
		            
		        info.setFullBuildEnable(true);
		            
		        info.setCleanBuildEnable(true);
		        info.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_CLEAN, "clean");
		    }
		};
			
		// With a project, the settings are applied as a single workspace operation; otherwise the
		// runnable is called directly.
		if (getNewProject() != null) {
		    workspace.run(op, monitor);
		} else {
		    op.run(monitor);
		}
	}

	private void performIndexerOptions(IProgressMonitor monitor) throws CoreException {

		// The CDT UI preference store is only written when there is no project.
		IPreferenceStore prefs = CUIPlugin.getDefault().getPreferenceStore();

		String id = null;

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		monitor.beginTask("Saving Attributes", 1); //$NON-NLS-1$

		IProject project = getNewProject();

		if (project != null) {
			// Need to ensure that full C indexer is not called.

			// Use the null indexer by default
			id = "org.eclipse.cdt.core.nullindexer"; //$NON-NLS-1$

			// Removes any existing CIndexer entry from the project descriptor and then creates it
			// with the null indexer, so the extension is replaced rather than added alongside.
			ICDescriptorOperation indexer = new ICDescriptorOperation() {
				public void execute(ICDescriptor descriptor,
									IProgressMonitor monitor) throws CoreException {
					descriptor.remove("org.eclipse.cdt.core.CIndexer"); //$NON-NLS-1$
					descriptor.create(
							"org.eclipse.cdt.core.CIndexer", //$NON-NLS-1$
							"org.eclipse.cdt.core.nullindexer"); //$NON-NLS-1$
					monitor.worked(1);
				}
			};
			CCorePlugin.getDefault().getCDescriptorManager().
			runDescriptorOperation(project, indexer, monitor);
			// Also registers the null indexer id with the index manager for the project's C model
			// element.
			CCorePlugin.getIndexManager().setIndexerId(
					CoreModel.getDefault().create(project), id);
		} else {
			// No project: store the null indexer in the preferences
			if (prefs != null) {
				// Without a project, the null indexer id is stored under the "indexer" preference.
				id = "org.eclipse.cdt.core.nullindexer"; //$NON-NLS-1$
				prefs.setValue("indexer", id); //$NON-NLS-1$
			}
			monitor.worked(1);
		}
		monitor.done();
	}

	private void performDiscoveryOptions(IProgressMonitor monitor) throws CoreException {
		IScannerConfigBuilderInfo2 info;
		if (monitor == null)
			monitor = new NullProgressMonitor();
		IProject project = getNewProject();

		monitor.beginTask("Setting scanner configuration discovery options...", 3); //$NON-NLS-1$

		if (project != null) {
			try {
				// If creating the project info fails, info stays null; the discovery settings and
				// save are then skipped, but the path container is still added.
				info = ScannerConfigProfileManager.createScannerConfigBuildInfo2(project);
			} catch (CoreException e) {
				info = null;
			}
		} else {
			info = ScannerConfigProfileManager.createScannerConfigBuildInfo2(
					MakeCorePlugin.getDefault().getPluginPreferences(), true);
		}
		if (info != null) {
			info.setAutoDiscoveryEnabled(true);
			// Selects this plugin's per-project GCC make profile and turns on auto-discovery,
			// problem reporting, build-output parsing and the specsFile provider parser.
			info.setSelectedProfileId("com.pelviza.lxnetes.build.GCCStandardMakePerProjectProfile");
			info.setProblemReportingEnabled(true);
			info.setBuildOutputFileActionEnabled(true);
			info.setBuildOutputParserEnabled(true);
			info.setProviderOutputParserEnabled("specsFile", true);
		}
		monitor.worked(1);

		if (project != null) {
			monitor.beginTask("Setting scanner configuration discovery options...", 3); //$NON-NLS-1$
			// Add our container to the cn list
			IContainerEntry containerPathEntry = CoreModel.newContainerEntry(DiscoveredPathContainer.CONTAINER_ID);

			ICProject ccn = CoreModel.getDefault().create(project);
			if(ccn!=null){
				IPathEntry[] pathEntries = ccn.getRawPathEntries();
				// The entries are copied into an ArrayList because Arrays.asList is fixed-size.
				// The container is appended only when it is absent, so it is never listed twice.
				List<IPathEntry> pathEntriesList = new ArrayList<IPathEntry>(Arrays.asList(pathEntries));
				if (!pathEntriesList.contains(containerPathEntry)) {
					pathEntriesList.add(containerPathEntry);
					ccn.setRawPathEntries(pathEntriesList.toArray(new IPathEntry[pathEntriesList.size()]), monitor);
				}								
			}
			// Clears previously discovered information for the project before the new discovery
			// run starts.
			MakeCorePlugin.getDefault().getDiscoveryManager().removeDiscoveredInfo(project);
		}
		// Save the build options
		if (info != null) info.save();

		// Kick off the discovery process
		if (info != null && project != null) {
			// Discovery is started with the scope of the selected profile, over a list holding
			// only the project.
			String profileId = info.getSelectedProfileId();
			ScannerConfigScope profileScope = ScannerConfigProfileManager.getInstance().
			getSCProfileConfiguration(profileId).getProfileScope();
			List<IResource>  resourcesList = new ArrayList<IResource>();
			resourcesList.add(project);
			// Kick off the discovery process
			MakeCorePlugin.getDefault().getDiscoveryManager().
			changeDiscoveredContainer(project, profileScope, resourcesList);
		}

		monitor.done();
	}

	/**
	 * Stores the project settings in the project descriptor.
	 */
	public void populateProject() {

		// Requires desc to have been created in doRun. Writes the platform name first, then the
		// components and toolchain, then the NFS/TFTP page values.
		desc.setProjectValue("platform_name",getPlatform());
		populateProjectComponents();
		
		// Populate NFSRoot/TFTP resources
		NFSRootTFTPPage.populateNFSRootTFTPValues(desc);
	}

	/**
	 * Stores the selected components and the toolchain settings in the project descriptor.
	 */
	private void populateProjectComponents() {

		// Components configuration
		desc.setProjectValue("with_kernel",Boolean.toString(config.getKernelSelection()));
		// Each component selection is stored as the string "true" or "false".
		desc.setProjectValue("with_kernel_modules",Boolean.toString(config.getKernelModulesSelection()));
		desc.setProjectValue("with_rootfs",Boolean.toString(config.getRootfsSelection()));
		desc.setProjectValue("with_uboot",Boolean.toString(config.getUBootSelection()));
		desc.setProjectValue("with_apps",Boolean.toString(config.getApplicationsSelection()));
		desc.setProjectValue("DIGIEL_ENV_PATH",LxnetesPlugin.getDefault().getLxNETESDirPreference());
		// Default relative toolchain path, kept when the version is null or empty.
		String toolchain_path = "x-tools/arm-cortex_a8-linux-gnueabi/bin";
		String version = LxnetesPlugin.getDefault().getDELVersion(
				LxnetesPlugin.getDefault().getLxNETESDirPreference());

		// Only the first character and the character at index 2 are read. "6.0" and "5.7" use the
		// platform's toolchain, "5.3" to "5.6" use the arm-cortex_a8 path, "5.0" to "5.2" use
		// usr/bin, and any major version below 5 uses bin.
		if( version != null && version.length() > 0){
			if( version.charAt(0) >= '5'){
				if( version.charAt(0) > '5' || version.length() > 2 && version.charAt(2) >= '7'){
					// Using the toolchain of the selected platform from minor version 7 on.
					String platform = this.getPlatform();
					// The default toolchain is kept when no platform is set; otherwise the
					// toolchain is looked up from the platform's complete name.
					String toolchainEnv = LxnetesBuildPlugin.DEFAULT_TOOLCHAIN;
					if( platform != null && platform.length() > 0 ){
						toolchainEnv = LxnetesBuildPlugin.getDefault().getPlatformToolchain(
								LxnetesBuildPlugin.getDefault().getPlatformCompleteName(platform));
					}
					// The looked-up toolchain name becomes the middle segment, giving
					// "x-tools/<name>/bin".
					toolchain_path = "x-tools/" + toolchainEnv + "/bin";
				}else if( version.length() > 2 && version.charAt(2) > '2'){
					// Using the arm-cortex_a8 toolchain for minor versions 3 to 6
					toolchain_path = "x-tools/arm-cortex_a8-linux-gnueabi/bin";
				}else{
					// Using usr/bin for older versions.
					toolchain_path = "usr/bin";
				}
			}else{
				toolchain_path = "bin";
			}
		}
		
		// The relative toolchain path is appended directly to the completed environment directory.
		desc.setProjectValue("TOOLCHAIN_PATH",LxnetesPlugin.completePath(
				LxnetesPlugin.getDefault().getLxNETESDirPreference()) + toolchain_path);
		// Architecture, separator and target are copied unchanged from the plugin preferences.
		desc.setProjectValue("ARCH",LxnetesPlugin.getDefault().getArchitecturePreference());
		desc.setProjectValue("SEPARATOR",LxnetesPlugin.getDefault().getSeparatorPreference());
		desc.setProjectValue("TARGET",LxnetesPlugin.getDefault().getTargetPreference());
	}

	/**
	 * Returns the ID of this wizard.
	 * 
	 * @return the wizard ID.
	 */
	public String getProjectID() {
		return "com.pelviza.lxnetes.build.lxnetesProject";
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	public void createPageControls(Composite pageContainer) {
		// first page is the wizard page.
		super.createPageControls(pageContainer);
		
		// Page setup runs only when exactly two pages are registered; any other count returns
		// early.
		IWizardPage[] pageList = this.getPages();
		
		if (pageList == null || pageList.length != 2)
			return;
		
		int pageCounter = 0;
		while (pageCounter < pageList.length) {
			IWizardPage page = pageList[pageCounter];
			// Help context ids are set up only for a make option page; a C project page needs
			// nothing.
			if (page instanceof MakeProjectWizardOptionPage) {
				MakeProjectWizardOptionPage opPage = (MakeProjectWizardOptionPage) pageList[1];
				opPage.setupHelpContextIds();
			} else if (page instanceof NewCProjectWizardPage) {
				// nothing to set up for the C project page
			}
			pageCounter++;
		}		
	}
	
	/**
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		// Page order: the main page, then the NFSROOT/TFTP page.
		addPage((IWizardPage) fMainPage);
		addPage((IWizardPage) NFSRootTFTPPage);
	}
	
	// Methods just to initialize and make sure that the super class works properly
	
	protected IStatus isValidName(String name) {
		// Always reports OK, so the base wizard never rejects a name here.
		return new Status(Status.OK, "com.pelviza.lxnetes.build",
				0, "", null);

	}

	/**
	 * Always reports OK for the location as well.
	 */
	protected IStatus isValidLocation(String projectFieldContents) {		
		return new Status(Status.OK, "com.pelviza.lxnetes.build",
				0, "", null);
	}

	// Using the main page variables
	public IProject getProjectHandle() throws UnsupportedOperationException {
		// The handle comes from the main page, not from the superclass.
		if(fMainPage==null) throw new UnsupportedOperationException();
		return fMainPage.getProjectHandle();
	}
	
	protected IPath getLocationPath() throws UnsupportedOperationException {
		if(fMainPage==null) throw new UnsupportedOperationException();
		return fMainPage.getLocationPath();
	}
	
	protected boolean getUseDefaultLocation() throws UnsupportedOperationException {
		if(fMainPage==null) throw new UnsupportedOperationException();
		return fMainPage.useDefaults();
	}

	protected String getPlatform() {
		// The platform is read from the shared config rather than from a page.
		return config.getProjectPlatform();
	}
	
	protected boolean getUseNFS() {
		// The NFS, NFS directory, TFTP and TFTP directory values come from the NFSROOT/TFTP page
		// and throw while it is null.
		if(NFSRootTFTPPage==null) throw new UnsupportedOperationException();
		return NFSRootTFTPPage.getUseExportRootfs();
	}
	
	protected String getNFSDirectory() {
		if(NFSRootTFTPPage==null) throw new UnsupportedOperationException();
		return NFSRootTFTPPage.getNFSROOTDir();
	}
	
	protected boolean getUseTFTP() {
		if(NFSRootTFTPPage==null) throw new UnsupportedOperationException();
		return NFSRootTFTPPage.getUseExportImages();
	}
	
	protected String getTFTPDirectory() {
		if(NFSRootTFTPPage==null) throw new UnsupportedOperationException();
		return NFSRootTFTPPage.getTFTPDir();
	}
	
	protected String getKernelImageName() {
		// The image names are read from the shared config; configure receives the same values
		// directly from it.
		return config.getKernelImgName();
	}
	
	protected String getRootfsImageName(){
		return config.getRootfsImgName();
	}
	
	protected String getUBootImageName(){
		return config.getUBootImgName();
	}
}
