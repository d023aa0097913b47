/*
 * Wizard page that lets the user pick a root directory, finds Digi EL project directories there
 * and imports the checked ones as C projects. Typing or browsing a location fires modifyText,
 * which rebuilds projectsToList through getProjectDirectories, isDigiELPrj and isDELMakefile;
 * those methods share currentIndex as the slot being filled. Each found project becomes a
 * checkable table row, and updatePage re-validates the rows whenever a check changes.
 * createProjects then runs createExistingProject for each checked record inside one workspace
 * operation, which adds the natures, stores settings in an LxProjectDescriptor and moves old build
 * properties into the make builder info.
 */
package com.pelviza.lxnetes.build.ui.wizards;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.nature.LxNETESProjectNature;
import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeCommonBuildInfo;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigNature;
import org.eclipse.cdt.make.ui.actions.UpdateMakeProjectAction;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.IOverwriteQuery;

/**
 * Acts as its own listener for the browse button, the table and the location field, and answers
 * overwrite questions with a modal dialog.
 */
public class ImportDELWizardPage extends WizardPage implements SelectionListener, ModifyListener, IOverwriteQuery {
	
	/**
	 * Width hint in pixels for the location text field.
	 */
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	
	// Variables.
	private Text locationField;
	/**
	 * Check-box table with one row per detected project; each row's data is its ProjectInformation
	 * record.
	 */
	private Table table;
	/**
	 * Root directory from the last scan, taken from the location field.
	 */
	private IPath rootPath;
	
	/**
	 * Records found by the last scan, in table order; rebuilt by each modifyText call.
	 */
	private ArrayList<ProjectInformation> projectsToList = new ArrayList<ProjectInformation>();
	/**
	 * Index of the record that isDELMakefile fills for the directory being scanned.
	 */
	private int currentIndex = 0;
	
	// Constants.
	private static final String HEADER_DELIMITER = "######################################";
	private static final String EXPORT = "export";
	private static final String DEL_BASE_DIR = "DEL_BASE_DIR";
	private static final String DEL_TOOL_DIR = "DEL_TOOL_DIR";
	private static final String DEL_PROJ_DIR = "DEL_PROJ_DIR";
	private static final String DEL_PLATFORM = "DEL_PLATFORM";
	private static final String DEL_TFTP_DIR = "DEL_TFTP_DIR";
	private static final String DEL_NFS_DIR = "DEL_NFS_DIR";
	private static final String SUBPRJ_LIST = "SUBPRJ_LIST";
    /**
     * Cache of workspace projects, filled on first use by getProjectsInWorkspace and kept for the
     * life of this page.
     */
    private IProject [] wsProjects = null;
	
	/**
	 * Creates the wizard page.
	 * 
	 * @param pageName the name of the page
	 */
	protected ImportDELWizardPage(final String pageName) {
		super(pageName);
		setTitle(pageName);
		setDescription("Import a Digi EL Kernel/Rootfs/u-Boot project from the local file system into the workspace");
		
		// The page stays incomplete until updatePage finds at least one checked row that passes
		// its location check.
		setPageComplete(false);
	}
	
	/**
	 * Creates the project location specification controls.
	 * 
	 * @param parent the parent composite
	 */
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		GridData data = new GridData();
		composite.setLayoutData(data);
		final Label label = new Label(composite, SWT.LEFT);
		label.setText("Select root directory:");
		locationField = new Text(composite, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		locationField.setLayoutData(data);
		// Every change to the text, typed or set after browsing, triggers a full rescan through
		// modifyText.
		locationField.addModifyListener(this);
		
		final Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("&Browse...");
		setButtonLayoutData(browseButton);
		browseButton.addSelectionListener(this);
		
		table = new Table(composite, SWT.MULTI | SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 180;
		gd.horizontalSpan = 3;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(false);
		table.setHeaderVisible(false);
		table.setLayout(new TableLayout());
		// Checking or unchecking a row reaches widgetSelected, which re-validates the page.
		table.addSelectionListener(this);
		
		setControl(composite);
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
		// Ignore
	}
	
	/**
	 * Table events only re-validate; any other selection comes from the browse button and opens
	 * the directory chooser.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget.equals(table)) {
			updatePage();
			return;
		}
		final DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage("Select root directory of the projects to import");
		dialog.setText("Select directory");
		
		final String dirName = locationField.getText().trim();
		if (!dirName.equals("")) {
			final File path = new File(dirName);
			if (path.exists()) {
				// The dialog opens at the typed directory only when it exists, so a half-typed
				// path is not passed as a filter.
				dialog.setFilterPath(new Path(dirName).toOSString());
			}
		}
		final String path = dialog.open();
		if (path != null && path.length() != 0) {
			// Setting the text fires modifyText, so picking a directory rescans at once; a
			// cancelled dialog returns null and changes nothing.
			locationField.setText(path);
		}
	}
	
	/**
	 * Update the page depending the check items.
	 */
	private void updatePage() {
		// Clears the previous error so only the failure found in this pass is shown.
		setErrorMessage(null);
		boolean enabled = false;
		int i;
		// Every checked item's location is validated. The loop stops at the first checked item
		// that fails the check.
		for (i = 0; i < table.getItemCount(); i++) { 
			TableItem item = table.getItem(i);
			if (item.getChecked()) {
				enabled = true;
				if (!checkProjectLocation(i)) {
					enabled = false;
					break;
				}
			}
		}
		// Complete only if at least one row is checked and every checked row up to the first
		// failure passes.
		setPageComplete(enabled);
	}
	
	/**
	 * Returns false and sets an error when the typed root lies under the workspace location and
	 * the row's directory already has a .project file; any other location passes.
	 */
	private boolean checkProjectLocation(int index) {
		try {
			// The workspace path is canonicalised but the typed path is compared as typed, so the
			// prefix test depends on how the user wrote it.
			String rootPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getCanonicalPath();
			String projectPath = locationField.getText().trim();
			if (projectPath.startsWith(rootPath)) {
				File f = new File(LxnetesPlugin.completePath(projectPath) + table.getItem(index).getText() + "/.project");
				if (f.exists()) {
    				setErrorMessage("Cannot import Digi EL projects from workspace location. Use ''Existing Projects into Workspace'' import wizard.");
					return false;
				}
			}
		} catch (IOException e) {
			setErrorMessage("Cannot resolve path");
			return false;
		}
		return true;
	}
	
	
	/**
	 * Discards the old rows and records before rescanning, so rows never refer to records from an
	 * earlier location.
	 */
	public void modifyText(ModifyEvent e) {
		table.removeAll();
		projectsToList.clear();
		currentIndex = 0;
		getProjectDirectories();
		for (int i = 0; i < projectsToList.size(); i++) {
			TableItem item = new TableItem(table, i);
			item.setText(projectsToList.get(i).name);
			item.setData(projectsToList.get(i));
			item.setChecked(false);
		}
		updatePage();
	}
	
	/**
	 * Scans the root directory itself first, then each of its direct children. If the root is a
	 * Digi EL project the scan stops there and only the root is listed. Example: a root holding
	 * DEL directory a, non-DEL directory b and file x gives a slot for the root that is removed, a
	 * filled and kept, a new slot for b that is removed, and x skipped, leaving [a].
	 */
	private void getProjectDirectories() {
		rootPath = new Path(locationField.getText().trim());
		File file = rootPath.toFile();
		// A missing or non-directory location leaves the list empty.
		if (!file.exists())
			return;
		if (!file.isDirectory())
			return;
		
		File list[] = file.listFiles();
		if (list == null)
			return;
		
		// Index 0 holds the root so that it is tested before its children.
		File[] fileList = new File[list.length+1];
		fileList[0] = file;
		for (int j = 0; j < list.length; j++)
			fileList[j+1] = list[j];
		
		if (fileList.length == 0)
			return;
		
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				// Reuses the last slot only when it is still incomplete; otherwise appends a fresh
				// one, so currentIndex always names the slot isDELMakefile will write.
				if (projectsToList.size() > 0) {
					currentIndex = projectsToList.size() - 1;
					if (projectsToList.get(currentIndex).isComplete()) {
						projectsToList.add(new ProjectInformation());
						currentIndex += 1;
					}
				} else {
					projectsToList.add(new ProjectInformation());
					currentIndex = 0;
				}
				// Check if the directory is a Digi EL project
				boolean isDELProject = isDigiELPrj(fileList[i]);
				// A rejected directory's slot is removed at once, so the list keeps only accepted
				// projects.
				if (!isDELProject)
					projectsToList.remove(currentIndex);
				else if (i == 0)
					return;
			}
		}
	}

	
	/**
	 * Accepts a directory only if no workspace project has its name, it holds build, configs and
	 * images subdirectories and a Makefile file, and that Makefile's header gives a complete
	 * record; the checks run in that order and stop at the first failure.
	 */
	private boolean isDigiELPrj(File prjfile) {
		if (prjfile.exists() && prjfile.isDirectory()) {
			if (isProjectInWorkspace(prjfile.getName()))
				return false;
			if (!isDirListed("build", prjfile, true))
				return false;
			if (!isDirListed("configs", prjfile, true))
				return false;
			if (!isDirListed("images", prjfile, true))
				return false;
			if (!isDirListed("Makefile", prjfile, false))
				return false;
			if (!isDELMakefile(prjfile))
				return false;
		} else
			return false;
		return true;
	}

	
	/**
	 * True when the directory has a direct entry whose name matches exactly and whose kind fits
	 * isDir: a directory when true, a regular file when false.
	 */
	private boolean isDirListed(String name, File prjfile, boolean isDir) {
		File[] fileList = prjfile.listFiles();
		if (fileList == null)
			return false;
		for (int i = 0; i < fileList.length; i ++) {
			if ((isDir && fileList[i].isDirectory()) || (!isDir && fileList[i].isFile())) {
				String fName = fileList[i].getName();
				if (fName.equals(name))
					return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Parses the Makefile header into the current slot and returns whether that record is
	 * complete. Reading stops at end of file, at the second line starting with HEADER_DELIMITER,
	 * or when a required export has no value.
	 */
	private boolean isDELMakefile(File prjfile) {
		File [] fileList = prjfile.listFiles();
		File makefile = null;
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].getName().equals("Makefile")) {
				makefile = fileList[i];
				break;
			}
		}
		
		if (makefile == null)
			return false;
		
		BufferedReader bfReader = null;
		try {
			FileReader fReader = new FileReader(makefile);
			bfReader = new BufferedReader(fReader);
			String line = bfReader.readLine();
			// Counts down delimiter lines, so everything up to the second delimiter line is read.
			int headerLines = 2;
			while (true) {
				if (line != null) {
					if (line.startsWith(ImportDELWizardPage.EXPORT + " ")) {
						String var = line.substring(ImportDELWizardPage.EXPORT.length() + 1);
						// Splits on every '=', so only the text between the first and second '='
						// is kept as the value.
						String[] varValues = var.split("=");
						if (varValues.length > 0) {
							if (varValues[0].equals(ImportDELWizardPage.DEL_BASE_DIR)) {
								if (varValues.length == 1)
									break;
								projectsToList.get(currentIndex).baseDir = varValues[1];
							} else if (varValues[0].equals(ImportDELWizardPage.DEL_TOOL_DIR)) {
								if (varValues.length == 1)
									break;
								String path = varValues[1];
								// Expands a reference to the base directory using the baseDir read
								// on an earlier line. Example: baseDir "/opt/del" and value
								// "$(DEL_BASE_DIR)/tc" give "/opt/del" plus the text after
								// "DEL_BASE_DIR)", that is "/opt/del/tc".
								if (path.contains(ImportDELWizardPage.DEL_BASE_DIR))
									path = projectsToList.get(currentIndex).baseDir + 
									path.substring(path.indexOf(ImportDELWizardPage.DEL_BASE_DIR) + ImportDELWizardPage.DEL_BASE_DIR.length() + 1);
								projectsToList.get(currentIndex).envDirPath = path;
							} else if (varValues[0].equals(ImportDELWizardPage.DEL_PLATFORM)) {
								if (varValues.length == 1)
									break;
								projectsToList.get(currentIndex).platform = varValues[1];
							} else if (varValues[0].equals(ImportDELWizardPage.DEL_TFTP_DIR)) {
								// An empty TFTP value is stored as "" rather than left null, so
								// the record can still be complete; populateProject reads "" as no
								// TFTP export.
								if (varValues.length == 1)
									projectsToList.get(currentIndex).tftpDirPath = "";
								else
									projectsToList.get(currentIndex).tftpDirPath = varValues[1];
							} else if (varValues[0].equals(ImportDELWizardPage.DEL_NFS_DIR)) {
								// Same rule for the NFS directory: empty means no rootfs export
								// but does not block completeness.
								if (varValues.length == 1)
									projectsToList.get(currentIndex).nfsDirPath = "";
								else 
									projectsToList.get(currentIndex).nfsDirPath = varValues[1];
							} else if (varValues[0].equals(ImportDELWizardPage.DEL_PROJ_DIR + ":")) {
								if (varValues.length == 1)
									break;
								projectsToList.get(currentIndex).name = prjfile.getName();
								projectsToList.get(currentIndex).completePath = prjfile.getAbsolutePath();
							}
						}
						// Next line
						line = bfReader.readLine();
					} else if (line.startsWith(ImportDELWizardPage.SUBPRJ_LIST)) {
						// The value is split on single spaces, and each known token sets one part
						// flag; unknown tokens are ignored.
						String [] varValues = line.split("=");
						if (varValues.length == 1)
							break;
						String partsString = varValues[1].trim();
						String [] parts = partsString.split(" ");
						// Identify which parts have the project
						projectsToList.get(currentIndex).parts = 4;
						for (int i = 0; i < parts.length; i++)
							if (parts[i].equals("kernel"))
								projectsToList.get(currentIndex).withKernel = true;
							else if (parts[i].equals("uboot"))
								projectsToList.get(currentIndex).withUBoot = true;
							else if (parts[i].equals("rootfs"))
								projectsToList.get(currentIndex).withRootfs = true;
							else if (parts[i].equals("apps"))
								projectsToList.get(currentIndex).withApplications = true;
						// Check if modules are included
						File modulesDir = new File(prjfile.getAbsolutePath() + "/build/modules");
						// Kernel modules are detected from a build/modules directory, not from the
						// Makefile.
						if (modulesDir.exists())
							projectsToList.get(currentIndex).withModules = true;
						// Only a parsed SUBPRJ_LIST line sets parts to 5, which isComplete
						// requires, so a header without it is rejected.
						projectsToList.get(currentIndex).parts = 5;
						// Next line
						line = bfReader.readLine();
					}
					else {
						if (line.startsWith(ImportDELWizardPage.HEADER_DELIMITER))
							headerLines -= 1;
						// Next line
						line = bfReader.readLine();
					}
				} else {
					bfReader.close();
					fReader.close();
					break;
				}
				if (headerLines <= 0)
					break;
			}
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			if (bfReader != null) {
				try {
					bfReader.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
		// baseDir is not among the fields isComplete checks.
		if (projectsToList.get(currentIndex) != null) {
			ProjectInformation projData = projectsToList.get(currentIndex);
			if (projData.isComplete())
				return true;
		}
		return false;
	}
	
	
    /**
     * Used to skip directories whose name is already taken by a workspace project, since the
     * import creates a project with that name.
     */
    private boolean isProjectInWorkspace(String projectName) {
        if (projectName == null)
            return false;
        IProject [] workspaceProjects = getProjectsInWorkspace();
        for (int i = 0; i < workspaceProjects.length; i++) {
            if (projectName.equals(workspaceProjects[i].getName())) {
                return true;
            }
        }
        return false;
    }
	
	
    /**
     * Projects created after the first call do not appear in the cached array.
     */
    private IProject[] getProjectsInWorkspace() {
        if (wsProjects == null) {
            wsProjects = LxnetesBuildPlugin.getWorkspace().getRoot().getProjects();
        }
        return wsProjects;
    }
    
	
	/**
	 * Returns the ProjectInformation records of the checked rows, in table order.
	 */
	private Object[] getCheckedElements() {
		TableItem [] children = table.getItems();
		ArrayList<ProjectInformation> checked = new ArrayList<ProjectInformation>(children.length);
		for (int i = 0; i < children.length; i++) {
			TableItem item = children[i];
			if (item.getChecked())
				checked.add((ProjectInformation)item.getData());
		}
		return checked.toArray();
	}
	
	
	/**
	 * Imports every checked record in one workspace operation run by the wizard container and
	 * returns false on interruption or on any failure, after showing an error dialog.
	 */
	public boolean createProjects() {
		final Object[] selected = getCheckedElements();
		
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException, OperationCanceledException, CoreException {
				try {
					// Each project is given five work units, passed to createExistingProject as a
					// sub-monitor.
					monitor.beginTask("", selected.length * 5);
					if (monitor.isCanceled())
						throw new OperationCanceledException();
					for (int i = 0; i < selected.length; i++)
						createExistingProject((ProjectInformation)selected[i], new SubProgressMonitor(monitor, 5));
				} finally {
					monitor.done();
				}
			}
		};
		
		// Run the new project creation operation
		try {
			// Runs in a forked, cancellable context; exceptions thrown in execute come back
			// wrapped in InvocationTargetException.
			getContainer().run(true, true, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			// One of the steps resulted in a core exception 
		    Throwable t = e.getTargetException();
		    String message = "Creation problems";
		    IStatus status;
		    // A CoreException keeps its own status; anything else is wrapped in an ERROR status
		    // with this plugin's id.
		    if (t instanceof CoreException) {
		        status = ((CoreException) t).getStatus();
		    } else {
		        status =
		            new Status(
		                IStatus.ERROR,
		                "com.pelviza.lxnetes.build",
		                1,
		                message,
		                t);
		    }
		    ErrorDialog.openError(getShell(), message, null, status);
		    return false;
		}
		return true;
	}
	
	/**
	 * Creates the C project at the record's path, adds natures and settings, converts make targets
	 * and refreshes the project so files on disk become workspace resources.
	 */
	private boolean createExistingProject(ProjectInformation record, IProgressMonitor monitor) 
				throws InvocationTargetException, InterruptedException,	OperationCanceledException, CoreException {
		// Initialise the variables
		String projectName = record.name;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(projectName);
		IProjectDescription description = workspace.newProjectDescription(projectName);
		IPath locationPath = new Path(record.completePath);
		// Use the default location if the project is directly under the workspace root
		if (Platform.getLocation().equals(locationPath.removeLastSegments(1)))
			description.setLocation(null);
		else	// Create the project as an external location
			description.setLocation(locationPath);
		
		// Deletes any .project, .cproject and .settings in the directory before createCProject
		// runs there.
		removeExistingConfig(locationPath);
		IProject newProject = CCorePlugin.getDefault().createCProject(description, project, monitor, "com.pelviza.lxnetes.build.lxnetesProject");
		
		try {
			// A nature failure is logged and rethrown, which aborts the whole operation and
			// reaches the error dialog in createProjects.
			this.addNature(newProject, new SubProgressMonitor(monitor, 2));
		} catch (CoreException exc) {
			LxnetesBuildPlugin.logError("Error during the creation new project", exc);
			throw exc;
		}
		if (newProject != null) {
			monitor.subTask("Saving new project options");
			// Create LxNetes descriptor
			LxProjectDescriptor desc = new LxProjectDescriptor(newProject);
			this.populateProject(desc, record);
			// Copies the build command, arguments, stop-on-error and default-command flags from
			// the project's persistent properties into the make builder info; qName[2] is cleared
			// below without being copied.
			IMakeBuilderInfo newInfo = MakeCorePlugin.createBuildInfo(newProject, MakeBuilder.BUILDER_ID);
			QualifiedName[] qName = new QualifiedName[5];
			qName[0] = new QualifiedName(CCorePlugin.PLUGIN_ID, "buildLocation");
			qName[1] = new QualifiedName(CCorePlugin.PLUGIN_ID, "buildFullArguments");
			qName[2] = new QualifiedName(CCorePlugin.PLUGIN_ID, "buildIncrementalArguments");
			qName[3] = new QualifiedName(CCorePlugin.PLUGIN_ID, "stopOnError");
			qName[4] = new QualifiedName(CCorePlugin.PLUGIN_ID, "useDefaultBuildCmd");
			String property = newProject.getPersistentProperty(qName[0]);
			if (property != null) newInfo.setBuildAttribute(IMakeCommonBuildInfo.BUILD_COMMAND, property);
			property = newProject.getPersistentProperty(qName[1]);
			if (property != null) newInfo.setBuildAttribute(IMakeCommonBuildInfo.BUILD_ARGUMENTS, property);	      
			property = newProject.getPersistentProperty(qName[3]);
			if (property != null) newInfo.setStopOnError(Boolean.valueOf(property).booleanValue());			
			property = newProject.getPersistentProperty(qName[4]);
			if (property != null) newInfo.setUseDefaultBuildCmd(Boolean.valueOf(property).booleanValue());
			// Setting each property to null removes it from the project.
			for (int j = 0; j < qName.length; j++)
				newProject.setPersistentProperty(qName[j], null);
			
			IProgressMonitor subMon = new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
			// Visits the new project's resources with
			// UpdateMakeProjectAction.TargetConvertVisitor, using one work unit.
			newProject.accept(new UpdateMakeProjectAction.TargetConvertVisitor(subMon), IResource.NONE);
			
			monitor.worked(1);
			
			newProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			return true;
		}
	return true;
	}
	
	
	/**
	 * Removes project metadata files from the directory; a path that is not a directory is left
	 * untouched.
	 */
	private void removeExistingConfig(IPath locationPath) {
		File dir = locationPath.toFile();
		if (!dir.isDirectory())
			return;
		
		File[] files = dir.listFiles();
		int cont = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && (files[i].getName().equals(".project") || files[i].getName().equals(".cproject"))) {
				files[i].delete();
				cont++;
			} else if (files[i].isDirectory() && files[i].getName().equals(".settings")) {
				deleteDir(files[i]);
				cont++;
			}
			// Three entries at most can match, so the scan stops once all have been handled.
			if (cont >= 3)
				break;
		}
	}

	
	/**
	 * Deletes depth first, since a directory can be removed only when empty; the first failure
	 * stops the walk and returns false, leaving the remaining entries on disk.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
					return false;
			}
		}
		return dir.delete();
	}

	
	/**
	 * Add the Digi EL nature and the C nature to the
	 * project id.
	 * 
	 * @param project
	 * @param monitor
	 * @throws CoreException
	 */
	protected void addNature(IProject project, IProgressMonitor monitor) throws CoreException {
		// Two units, one for each nature added through a sub-monitor; the scanner config nature is
		// added without progress.
		monitor.beginTask("", 2);
		monitor.subTask("Adding Digi EL Nature");
		LxNETESProjectNature.addNature(project,new SubProgressMonitor(monitor, 1));
		monitor.subTask("Adding C Nature");
		MakeProjectNature.addNature(project,new SubProgressMonitor(monitor, 1));
		ScannerConfigNature.addScannerConfigNature(project);
		monitor.done();
	}
	
	
	/**
	 * Populate the new project configuration.
	 * 
	 * @param desc
	 * @param record
	 */
	public void populateProject(LxProjectDescriptor desc, ProjectInformation record) {
		desc.setProjectValue("platform_name", record.platform);
		desc.setProjectValue("with_kernel", Boolean.toString(record.withKernel));
		desc.setProjectValue("with_kernel_modules", Boolean.toString(record.withModules));
		desc.setProjectValue("with_rootfs", Boolean.toString(record.withRootfs));
		desc.setProjectValue("with_uboot", Boolean.toString(record.withUBoot));
		desc.setProjectValue("with_apps", Boolean.toString(record.withApplications));
		// Exports are on only when the Makefile gave a non-empty directory.
		desc.setProjectValue("export_rootfs", Boolean.toString(record.nfsDirPath.length() > 0 ? true : false));
		// True only for the platform-specific default. Example: platform "abc" needs nfsDirPath
		// exactly "/exports/nfsroot-abc".
		desc.setProjectValue("use_platform_dependant_path", Boolean.toString(record.nfsDirPath.equals("/exports/nfsroot-" + record.platform)));
		desc.setProjectValue("nfsroot_dir", record.nfsDirPath);
		desc.setProjectValue("export_images_tftp", Boolean.toString(record.tftpDirPath.length() > 0 ? true : false));
		desc.setProjectValue("tftp_dir", record.tftpDirPath);
		desc.setProjectValue("DIGIEL_ENV_PATH", record.baseDir);
		desc.setProjectValue("TOOLCHAIN_PATH", record.envDirPath);
		desc.setProjectValue("ARCH", LxnetesPlugin.getDefault().getArchitecturePreference());
		desc.setProjectValue("SEPARATOR", LxnetesPlugin.getDefault().getSeparatorPreference());
		desc.setProjectValue("TARGET", LxnetesPlugin.getDefault().getTargetPreference());
	}
	
	/**
	 * Builds the question from the path: a path with no extension or fewer than two segments is
	 * named whole, otherwise as file name and folder.
	 */
	public String queryOverwrite(String pathString) {
		final Path path = new Path(pathString);		
		String messageString;
		
		if (path.getFileExtension() == null || path.segmentCount() < 2) {
			messageString ="''" + pathString + "'' already exists.  Would you like to overwrite it?"; 
		} else {
			messageString ="Overwrite ''" + path.lastSegment() + "'' in folder ''" + path.removeLastSegments(1).toOSString() + "''?"; 
		}
		
		final MessageDialog dialog =
			new MessageDialog(
				getContainer().getShell(),
				"Question",
				null,
				messageString,
				MessageDialog.QUESTION,
				new String[] {
					IDialogConstants.YES_LABEL,
					IDialogConstants.YES_TO_ALL_LABEL,
					IDialogConstants.NO_LABEL,
					IDialogConstants.NO_TO_ALL_LABEL,
					IDialogConstants.CANCEL_LABEL },
				0);
		// Indexes match the dialog's button order, so the return code maps directly. Example: Yes
		// To All is button 1 and returns "ALL".
		String[] response = { "YES", "ALL", "NO", "NOALL", "CANCEL" };
		// syncExec opens the dialog on the display thread and blocks the caller until it closes.
		getControl().getDisplay().syncExec(new Runnable(){
			public void run() { dialog.open(); }
		});
		// A negative return code, given when the dialog closes without a button, is answered as
		// "CANCEL".
		return dialog.getReturnCode() < 0 ? "CANCEL" : response[dialog.getReturnCode()];
	}
	
	/**
	 * Values parsed from one project's Makefile header plus its directory name and absolute path.
	 */
	protected class ProjectInformation {
		String completePath = null;
		String name = null;
		String baseDir = null;
		String envDirPath = null;
		String platform = null;
		String tftpDirPath = null;
		String nfsDirPath = null;
		boolean withKernel = false;
		boolean withModules = false;
		boolean withRootfs = false;
		boolean withApplications = false;
		boolean withUBoot = false;
		/**
		 * Set to 4 while the SUBPRJ_LIST line is parsed and to 5 once it is done.
		 */
		int parts = 0;
		
		/**
		 * Every field except baseDir must be non-null and parts must be 5; "" counts as present
		 * for the TFTP and NFS directories.
		 */
		boolean isComplete() {
			if ((completePath == null) || (name == null) || (envDirPath == null) || (platform == null) ||
					(tftpDirPath == null) || (nfsDirPath == null) || (parts != 5)) 
				return false;
			return true;
		}
	}
}
