/*
 * Project property page that loads a project's install settings (install on or off, install
 * directory, and owner, group and other permission values) from a project descriptor, then on OK
 * writes back only the values that changed. It also rewrites the install builder's arguments in
 * the project's build spec. createContents resolves the resource and descriptor before delegating
 * to the superclass. The old* fields hold the last saved values and are updated as each value is
 * written, so later OK presses compare against them. All writes run in one progress runnable
 * inside the workbench progress service.
 */
package com.pelviza.lxnetes.managedbuild.properties;

import com.pelviza.lxnetes.internal.ui.preferences.AbstractInstallPropertyPage;
import com.pelviza.lxnetes.managedbuild.LxnetesManagedbuildPlugin;
import com.pelviza.lxnetes.managedbuild.internal.LxMngProjectDescriptor;
import com.pelviza.lxnetes.managedbuild.nature.LxNETESManagedProjectNature;
import com.pelviza.lxnetes.managedbuild.ui.ILxMngBuildHelpContextIds;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class InstallProperties extends AbstractInstallPropertyPage {

	/**
	 * Results of applyBuilderConfiguration: the builder is absent from the build spec, its
	 * arguments already match, or its arguments were replaced.
	 */
	private static final int CMD_UNDEFINED = -1;
	private static final int NO_CHANGES 	= 0;
	private static final int CMD_CHANGED 	= 1;


	/**
	 * Project element the page was opened on, set in createContents.
	 */
	private IResource resource;

	/**
	 * Last values read from or written to the descriptor; the setters below compare the page's
	 * current values against these and write only on a difference.
	 */
	private String		oldInstallDir;
	private boolean		oldInstallSelection;
	/**
	 * Values read in initSavedValues and handed to the panel; saving reads the permission getters
	 * instead.
	 */
	private int 		ownerPermissions;
	private int 		groupPermissions;
	private int 		otherPermissions;
	private int 		oldOwnerPermissions;
	private int 		oldGroupPermissions;
	private int 		oldOtherPermissions;

	/**
	 * Descriptor of the selected resource's project; every read and write of the install keys goes
	 * through it.
	 */
	private LxMngProjectDescriptor desc; 

	@Override
	protected Control createContents(Composite parent) {

		IAdaptable el=getElement();
		// A C model element is mapped to its underlying resource; a plain resource is used
		// directly.
		if (el instanceof ICElement)
			resource = ((ICElement)el).getResource();
		else if (el instanceof IResource )
			resource = (IResource) el;

		desc =  new LxMngProjectDescriptor(resource.getProject());

		LxnetesManagedbuildPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, ILxMngBuildHelpContextIds.INSTALL_PROP_PAGE);
		return super.createContents(parent);
	}

	@Override
	protected void initSavedValues() {

		// Boolean.valueOf yields false for a missing (null) value or any text other than "true".
		installSelection = Boolean.valueOf(desc.getProjectValue("install_selection"));

		installDir 	= desc.getProjectValue("install_dir");

		// Integer.valueOf throws NumberFormatException on null or non-numeric text, so a missing
		// or bad stored value falls back to the default.
		try { 
			ownerPermissions = Integer.valueOf(desc.getProjectValue("owner_permissions")).intValue();
		} catch (NumberFormatException exc) {
			ownerPermissions = AbstractInstallPropertyPage.OWNER_PERMISSIONS; 
		}

		try {
			groupPermissions = Integer.valueOf(desc.getProjectValue("group_permissions")).intValue();
		} catch (NumberFormatException exc) {
			groupPermissions = AbstractInstallPropertyPage.GROUP_PERMISSIONS; 
		}

		try {
			otherPermissions = Integer.valueOf(desc.getProjectValue("other_permissions")).intValue();
		} catch (NumberFormatException exc) {
			otherPermissions = AbstractInstallPropertyPage.OTHER_PERMISSIONS; 
		}

		panel.initPermissions(ownerPermissions , groupPermissions , otherPermissions );

		// Baseline for change detection in performOk.
		oldInstallDir 		= installDir;
		oldInstallSelection = installSelection;
		oldOwnerPermissions = ownerPermissions; 
		oldGroupPermissions = groupPermissions;
		oldOtherPermissions = otherPermissions; 
	}

	@Override
	protected void initDefaults() {
		// Only the page fields and panel are reset; the old* baseline is left as is.
		installSelection =	AbstractInstallPropertyPage.INSTALL_SELECTION;
		installDir = AbstractInstallPropertyPage.INSTALL_PATH;
		panel.initPermissions(AbstractInstallPropertyPage.OWNER_PERMISSIONS,
				AbstractInstallPropertyPage.GROUP_PERMISSIONS,AbstractInstallPropertyPage.OTHER_PERMISSIONS);
	}

	@Override
	public boolean performOk() {

		// An invalid page shows the error, refreshes the buttons and returns false so the dialog
		// stays open.
		if (!isValid()) {
			// Prefer the error message, else the page's general message.
			String message = getErrorMessage() != null ? getErrorMessage() : getMessage();
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", message);
			getContainer().updateButtons();
			return false;
		}
		

		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				if (monitor == null)
					monitor = new NullProgressMonitor();

				// Six units: two for the install values, three for the permissions, one for saving
				// the project description.
				monitor.beginTask("Applying Install Properties ...", 6);
				setInstallProperties(new SubProgressMonitor(monitor, 2));
				setPermissionsProperties(new SubProgressMonitor(monitor, 3));
				IProjectDescription desc;
				try {
					desc = resource.getProject().getDescription();
					// The description is written back only when the builder arguments changed; a
					// missing builder or unchanged arguments leave it untouched.
					if ( applyBuilderConfiguration(desc) == CMD_CHANGED)
						resource.getProject().setDescription(desc, new SubProgressMonitor(monitor,1));
				} catch (CoreException e) {
					// Failures are logged and reported, and performOk returns false.
					LxnetesManagedbuildPlugin.logError("Error while setting install properties: ", e);
					monitor.done();
					// Wrapping hands the failure to the catch below, which shows it in a dialog.
					throw new InvocationTargetException(e);
				}
				monitor.done();
			}
		};
		try {
			// runInUI runs the runnable on the UI thread with the workspace root as scheduling
			// rule, so other workspace changes wait until it finishes.
			PlatformUI.getWorkbench().getProgressService().runInUI(PlatformUI.getWorkbench().getProgressService(),
					runnable,
					LxnetesManagedbuildPlugin.getWorkspace().getRoot());


		} catch (InvocationTargetException e) {

			Throwable cause = e.getTargetException();

			LxnetesManagedbuildPlugin.errorDialog(getShell(),
					"An Internal error has occur please check error log",
					cause.toString(), cause);
			return false;
		} catch (InterruptedException e) {
			// A cancelled run counts as not applied.
			return false;
		}
		return true;
	}

	private void setInstallProperties(IProgressMonitor monitor) {
		if ( oldInstallSelection != getInstallSelection()) {
			// The flag differs, so flipping the baseline adopts the new value; e.g. old false,
			// page true gives baseline true and stores "true".
			oldInstallSelection = !oldInstallSelection;
			desc.setProjectValue("install_selection" , Boolean.toString(oldInstallSelection));
		}
		monitor.worked(1);
		// A null baseline always counts as changed, so the directory is written on the first save.
		if ( oldInstallDir == null || !oldInstallDir.equals(getInstallDir())) {
			oldInstallDir = getInstallDir();
			desc.setProjectValue("install_dir", oldInstallDir);
		}
		monitor.worked(1);
	}

	private void setPermissionsProperties(IProgressMonitor monitor) {
		if ( oldOwnerPermissions != getOwnerPermissions()) {
			oldOwnerPermissions = getOwnerPermissions();
			// Stored as decimal text, e.g. 7 becomes "7", which initSavedValues parses back.
			desc.setProjectValue("owner_permissions", oldOwnerPermissions+"");
		}
		monitor.worked(1);
		if ( oldGroupPermissions != getGroupPermissions()) {
			oldGroupPermissions = getGroupPermissions();
			desc.setProjectValue("group_permissions", oldGroupPermissions+"");
		}
		monitor.worked(1);
		if ( oldOtherPermissions != getOtherPermissions()) {
			oldOtherPermissions = getOtherPermissions();
			desc.setProjectValue("other_permissions", oldOtherPermissions+"");
		}
		monitor.worked(1);
	}

	private int applyBuilderConfiguration(IProjectDescription desc) {
		ICommand cmd = LxNETESManagedProjectNature.getBuildSpec(desc,"com.pelviza.lxnetes.managedbuild.managedApplicationInstallBuilder");
		if (cmd == null)
			return CMD_UNDEFINED;
		// The arguments are replaced and the command stored back only when they differ.
		if (applyBuilder(cmd)) {
			LxNETESManagedProjectNature.setBuildSpec(desc, cmd);
			return CMD_CHANGED;
		}
		return NO_CHANGES;
	}


	private boolean applyBuilder(ICommand cmd) {
		// Map equality compares keys and values, so a rebuilt map with identical page values
		// counts as unchanged.
		Map<?, ?> oldMap =cmd.getArguments();
		Map<String, String> map = builderBuildArgsMap();
		// Unchanged arguments need no builder update
		if ( oldMap.equals(map))
			return false;
		cmd.setArguments(map);
		// The builder is set to run on full builds only.
		cmd.setBuilding(IncrementalProjectBuilder.AUTO_BUILD, false);
		cmd.setBuilding(IncrementalProjectBuilder.FULL_BUILD,true);
		cmd.setBuilding(IncrementalProjectBuilder.INCREMENTAL_BUILD, false);
		cmd.setBuilding(IncrementalProjectBuilder.CLEAN_BUILD, false);
		return true;
	}

	private Map<String, String> builderBuildArgsMap() {
		// Fixed install tool arguments plus the current page values, under the same keys the
		// descriptor uses.
		Map<String, String> map = new HashMap<String, String>();
		map.put("install.command", "install");
		map.put("install.createAll", "-D"); //$NON-NLS-1$
		map.put("install.mode","-m");
		map.put("install_selection", getInstallSelection()+"");
		map.put("install_dir", getInstallDir());
		map.put("owner_permissions", getOwnerPermissions()+"" );
		map.put("group_permissions", getGroupPermissions()+"" );
		map.put("other_permissions", getOtherPermissions()+"" );
		return map;
	}
}
