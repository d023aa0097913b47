/*
 * Creates CDT make targets from the .PHONY lines of the makefiles directly inside one selected
 * container. run schedules a manual-build job. The job checks the selection again, collects the
 * makefiles, tokenizes the .PHONY lines of each, and creates or updates one make target per name.
 * Build settings are copied from the project's make builder info. The job checks for cancel
 * between steps and shows per-target CoreExceptions in dialogs on the UI thread.
 */
package com.pelviza.lxnetes.build.ui.views.actions;

import com.pelviza.lxnetes.build.LxnetesBuildUIImages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.internal.ui.MakeUIPlugin;
import org.eclipse.cdt.make.internal.ui.preferences.MakePreferencePage;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.progress.IProgressService;

/**
 * Generates Make targets for phony targets defined on make files.
 */
public class GenarateMakeTargetAction extends SelectionListenerAction {
	/**
	 * The .PHONY: marker is matched anywhere in a line.
	 */
	private static final String PHONY = ".PHONY:";
	/**
	 * Makefiles are found by these exact names, and also by the .mk extension.
	 */
	private static final String[] MAKE_FILE_NAMES = {"Makefile", "makefile", "GNUMakefile"};
	private static final String[] MAKE_FILE_EXTENSIONS = {"mk"};
	
	private Shell shell;
	
	public GenarateMakeTargetAction(Shell shell) {
		super("Generate Make Targets");
		this.shell = shell;
		setToolTipText("Generate Make Targets");
		setImageDescriptor(LxnetesBuildUIImages.getImageDescriptor("IMG_ETOOL_GENERATE_TARGET"));
	}

	private void runWithProgressDialog(Shell s, Job job) {
		IProgressService ps = PlatformUI.getWorkbench().getProgressService();
		ps.showInDialog(s, job);
	}
	
	public void run() {
		// The job belongs to the manual build family, so it is grouped with other manual builds.
		final Job targetJob = new Job("Generating Make Targets") {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Generating Make Targets ...", IProgressMonitor.UNKNOWN);
				try {
					generateMakeTargets(monitor);
				} catch (CoreException e) {
					return e.getStatus();
				} catch (OperationCanceledException e) {
				} catch (IOException e) {
					return new Status(IStatus.ERROR, "com.pelviza.lxnetes.build", 
							IStatus.ERROR, e.getMessage(), e);
				} finally {
					monitor.done();
				}
				// A cancel also reaches this line, because its catch is empty, so a cancelled run
				// reports OK_STATUS.
				return Status.OK_STATUS;
			}
			public boolean belongsTo(Object family) {          
				if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family) {
					return true;
				}
				return false;
			}
		};
		targetJob.schedule();
		// Unless the CDT make preference runs build targets in the background, the scheduled job
		// is also shown in a progress dialog over the shell.
		if (!MakePreferencePage.isBuildTargetInBackground()) {
			runWithProgressDialog(shell, targetJob);
		}
	}
		
	/* (non-JavaDoc)
	 * Method declared in SelectionListenerAction
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		if (super.updateSelection(selection) && canAdd()) {
			return true;
		}
		return false;
	}

	private boolean canAdd() {
		List<?> elements = getStructuredSelection().toList();
		// Exactly one element must be selected, and it must be a folder or project (an
		// IContainer).
		if (elements.size() > 1 || elements.size() < 1) {
			return false;
		}
		if (elements.get(0) instanceof IContainer) {
			return true;
		}
		return false;
	}
	
	private void generateMakeTargets(IProgressMonitor monitor) 
				throws CoreException, IOException {        
		// Fall back to a null monitor, then check if job was cancelled.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		// canAdd reads the current selection again inside the job, so the cast of the first
		// element below runs only when it is one container.
		if (canAdd()) {
			String[] phony = null;
			IContainer fContainer = (IContainer)getStructuredSelection().getFirstElement();
			monitor.subTask("Getting makefiles ...");
			monitor.worked(1);
			IResource[] makefiles = getMakefiles(fContainer);
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			for (int i = 0; i < makefiles.length; i++) {
				phony = readAndSearchPhonyTargets((IFile)makefiles[i]);
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				monitor.subTask("Creating make targets  ...");
				monitor.worked(2);
				if (phony != null) {
					createPhonyTargets(phony, fContainer, monitor);
				}
			}
		} 
	}
	
	private IResource[] getMakefiles(IContainer fContainer) throws CoreException {
		List<IResource> makefiles = new ArrayList<IResource>();
		IResource resource;
		// Files found by name come first. findMember returns null for absent names, and folders
		// with those names are skipped.
		for (int i = 0; i < MAKE_FILE_NAMES.length; i++) {
			resource = fContainer.findMember(MAKE_FILE_NAMES[i]);
			if (resource != null && resource instanceof IFile) {
				makefiles.add(resource);
			}
		}
		IResource[] resources;
		resources = fContainer.members();
		// Only direct members are searched, with no descent into subfolders.
		for (int i = 0 ; i < resources.length; i++) {
			resource = resources[i];
			for (int j = 0; j < MAKE_FILE_EXTENSIONS.length; j++) {
				if (resource instanceof IFile) {
					String extension = resource.getFileExtension();
					if (extension != null && 
							extension.equals(MAKE_FILE_EXTENSIONS[j])) {
						makefiles.add(resource);
					}
				}
			}
		}
		// An empty result is an empty array, never null.
		if (makefiles.size() > 0) {
			return makefiles.toArray(new IResource[makefiles.size()]);
		}
		return new IResource[0];
	}
	
	private String[] readAndSearchPhonyTargets(IFile file) 
			throws CoreException, IOException {
		String[] phony = null;
		ArrayList<String> phonyList = new ArrayList<String>();
		String fileContent = "";
		// Read the makefile contents line by line.
		InputStreamReader in = new InputStreamReader(file.getContents()); 
		BufferedReader br = new BufferedReader(in); 
		String line = br.readLine();
		while (line != null) {	
			if (line.indexOf(PHONY) != -1) {
				// A trailing backslash continues the list on the next line. For ".PHONY: all \"
				// followed by a tab and "clean install", the pieces join to " .PHONY: all clean
				// install". With the marker removed, tabs turned to spaces and the text trimmed,
				// this gives the tokens all, clean and install.
				while (line.indexOf("\\") != -1) {
					fileContent = fileContent + " " + (line.substring(0, line.indexOf("\\"))).trim();
					line = br.readLine();
				} 
				fileContent = fileContent + " " + line.trim();
				fileContent = fileContent.replace(".PHONY:", "");
				fileContent = fileContent.replace('\t', ' ').trim();
				StringTokenizer tok = 
					new StringTokenizer(fileContent, " ");
				int count = tok.countTokens();
				for (int i = 0; i < count; i++){
					phonyList.add(tok.nextToken());
				}
			}
			line = br.readLine();
		} 
		in.close();
		br.close();
		// Returns null rather than an empty array when no names are found, and the caller skips
		// null.
		if (phonyList != null && phonyList.size() > 0) {
			 phony = phonyList.toArray(new String[phonyList.size()]);
		} 
		return phony;
	}
	
	private void createPhonyTargets(String[] phony, IContainer container,
			IProgressMonitor monitor) {
		// Fall back to a null monitor.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		IMakeTarget fTarget = null;
		IMakeTargetManager fTargetManager = MakeCorePlugin.getDefault().getTargetManager();
		// Every target uses the project's first make target builder.
		String[] id = fTargetManager.getTargetBuilders(container.getProject());
		String targetBuildID = id[0];
		for (int i = 0; i < phony.length; i++) {
			try{
				String targetString = phony[i];
				monitor.subTask("Creating make target - "
		                    + targetString);
				// Create the make target
				IMakeTarget target;
				// An existing target of the same name in the container is reused, and otherwise a
				// new one is created for the project.
				fTarget = fTargetManager.findTarget(container, targetString);
				if (fTarget == null) {
					target = fTargetManager.createTarget(container.getProject(),
	     					targetString, targetBuildID);
				} else target = fTarget;       
				// Stop-on-error and the default-command flag are copied from the project's make
				// builder settings onto each target.
				IMakeBuilderInfo buildInfo = MakeCorePlugin.createBuildInfo(container.getProject(), fTargetManager.getBuilderID(targetBuildID));
				boolean isStopOnError = buildInfo.isStopOnError();
				boolean isDefaultCommand = buildInfo.isDefaultBuildCmd();
				IPath buildCommand = buildInfo.getBuildCommand();
				String buildArguments = buildInfo.getBuildArguments();
				target.setStopOnError(isStopOnError);
				target.setRunAllBuilders(true);
				target.setUseDefaultBuildCmd(isDefaultCommand);
				if (!isDefaultCommand) {
					String bldLine = buildCommand.toOSString();
					if (buildArguments != null && !buildArguments.equals("")) {
						bldLine += " " + buildArguments;
					}
					int start = 0;
					int end = -1;
					// The command ends at the first space, or at the closing quote when it starts
					// with a quote. For example, "make -j4" gives the command make and the
					// arguments -j4. "\"/opt/make\" -k" gives /opt/make, and the arguments keep a
					// leading space.
					if (!bldLine.startsWith("\"")) {
						end = bldLine.indexOf(' ');
					} else {
						start = 1;
						end = bldLine.indexOf('\"', 1);
					}
					IPath path;
					if (end == -1) {
						path = new Path(bldLine);
					} else {
						path = new Path(bldLine.substring(start, end));
					}
					target.setBuildAttribute(IMakeTarget.BUILD_COMMAND, path.toString());
					String args = "";
					if (end != -1) {
	 					args = bldLine.substring(end + 1);
					}
					target.setBuildAttribute(IMakeTarget.BUILD_ARGUMENTS, args);
				}
				target.setBuildAttribute(IMakeTarget.BUILD_TARGET, targetString);
				// New targets are added to the container. Existing ones are renamed only when
				// their name differs.
				if (fTarget == null || !MakeCorePlugin.getDefault().getTargetManager().targetExists(fTarget)) {
					fTargetManager.addTarget(container, target);
				} else {
					if (!target.getName().equals(targetString)) {
						fTargetManager.renameTarget(target, targetString);
					}
				}
			} catch (final CoreException e) {
				// A failure on one target is reported, and the loop goes on with the next. This runs
				// in the job, so the dialog opens on the UI thread.
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						MakeUIPlugin.errorDialog(shell, MakeUIPlugin.getResourceString("Internal error"), e.toString(), e);
					}
				});
			}
			// Progress moves one unit per name, and a cancel stops the loop after the current
			// target.
			monitor.worked(1);
	
			// Check if job was cancelled.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
		}
	}
}
