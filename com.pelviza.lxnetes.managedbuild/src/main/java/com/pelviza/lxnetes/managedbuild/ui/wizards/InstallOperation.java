/*
 * Carries out the install step of a new-project wizard: it reads the install settings that the
 * wizard page published as MBSCustomPageManager properties, falling back to the
 * AbstractInstallPropertyPage defaults, and applies them to the project the wizard just created.
 * populateProject stores the five settings as project values through LxMngProjectDescriptor. It
 * then rewrites the arguments of the install builder command in the project's build spec, saving
 * the description only when those arguments differ from the current ones. Last, it enables the C
 * help books whose title contains "gnu", disables the rest, and persists that choice for the
 * project.
 */
package com.pelviza.lxnetes.managedbuild.ui.wizards;

import com.pelviza.lxnetes.internal.ui.preferences.AbstractInstallPropertyPage;
import com.pelviza.lxnetes.managedbuild.LxnetesManagedbuildPlugin;
import com.pelviza.lxnetes.managedbuild.internal.LxMngProjectDescriptor;
import com.pelviza.lxnetes.managedbuild.nature.LxNETESManagedProjectNature;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.internal.ui.CHelpProviderManager;
import org.eclipse.cdt.internal.ui.text.CHelpBookDescriptor;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.cdt.ui.text.ICHelpInvocationContext;
import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Needed because CHelpProviderManager and CHelpBookDescriptor live in an org.eclipse.cdt.internal
 * package, which Eclipse flags with restriction warnings.
 */
@SuppressWarnings("restriction")
public class InstallOperation implements IRunnableWithProgress {

	/**
	 * Results of applyBuilderConfiguration: CMD_UNDEFINED means the build spec has no install
	 * builder, NO_CHANGES means its arguments already match, and only CMD_CHANGED makes
	 * populateProject save the description.
	 */
	private final static int CMD_UNDEFINED = -1;

	private final static int NO_CHANGES = 0;
	private final static int CMD_CHANGED = 1;

	public InstallOperation() {
	}

	/*
	 * @see IRunnableWithProgress#run(IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Five units in all: one for reading the page properties here, and four handed to
		// populateProject through a SubProgressMonitor.
		monitor.beginTask("Setting install properties ", 5); //$NON-NLS-1$

		monitor.subTask("Getting custom configuration ..."); //$NON-NLS-1$
		// A property is null when the page never stored it, for example if its content was never
		// created, so each setting falls back to its default.
		Boolean installSelection = (Boolean)MBSCustomPageManager.getPageProperty(InstallPage.INSTALL_PAGE, InstallPage.INSTALL_SEL);
		if (installSelection == null)
			installSelection = AbstractInstallPropertyPage.INSTALL_SELECTION;
		String installDir = (String)MBSCustomPageManager.getPageProperty(InstallPage.INSTALL_PAGE, InstallPage.INSTALL_DIR);
		if (installDir == null)
			installDir = AbstractInstallPropertyPage.INSTALL_PATH;
		Integer ownerPermissions = (Integer)MBSCustomPageManager.getPageProperty(InstallPage.INSTALL_PAGE, InstallPage.OWNER_PERMISSIONS);
		if (ownerPermissions == null)
			ownerPermissions = AbstractInstallPropertyPage.OWNER_PERMISSIONS;
		Integer groupPermissions = (Integer)MBSCustomPageManager.getPageProperty(InstallPage.INSTALL_PAGE, InstallPage.GROUP_PERMISSIONS);
		if (groupPermissions == null)
			groupPermissions = AbstractInstallPropertyPage.GROUP_PERMISSIONS;
		Integer otherPermissions = (Integer)MBSCustomPageManager.getPageProperty(InstallPage.INSTALL_PAGE, InstallPage.OTHER_PERMISSIONS);
		if (otherPermissions == null)
			otherPermissions = AbstractInstallPropertyPage.OTHER_PERMISSIONS;

		// The wizard is stored by InstallPage.setWizard, and getLastProject gives the project it
		// just created.
		CDTCommonProjectWizard wizard = (CDTCommonProjectWizard)MBSCustomPageManager.getPageProperty(InstallPage.INSTALL_PAGE, InstallPage.WIZARD_OBJECT);
		monitor.worked(1);

		IProject newProject = wizard.getLastProject();
		LxMngProjectDescriptor desc = new LxMngProjectDescriptor(newProject);
		// A CoreException from populateProject is logged rather than rethrown, so the wizard run
		// carries on and monitor.done still runs.
		try {
			populateProject(desc, installSelection, installDir, ownerPermissions, groupPermissions, otherPermissions, new SubProgressMonitor(monitor, 4));
		} catch (CoreException e) {
			LxnetesManagedbuildPlugin.logError(null, e);
		}

		monitor.done();
	}

	/**
	 * Public and static so the same settings can be applied to any project descriptor. All values
	 * must be non-null: Boolean.toString unboxes installSelection and each Integer has toString
	 * called on it.
	 */
	public static void populateProject(final LxMngProjectDescriptor desc, Boolean installSelection, String installDir, Integer ownerPermissions,
			Integer groupPermissions, Integer otherPermissions, IProgressMonitor monitor) throws CoreException {

		monitor.subTask("Setting custom configuration ..."); //$NON-NLS-1$
		// Setup project configuration
		desc.setProjectValue("install_selection", Boolean.toString(installSelection)); //$NON-NLS-1$
		desc.setProjectValue("install_dir", installDir); //$NON-NLS-1$
		desc.setProjectValue("owner_permissions", ownerPermissions.toString()); //$NON-NLS-1$
		desc.setProjectValue("group_permissions", groupPermissions.toString()); //$NON-NLS-1$
		desc.setProjectValue("other_permissions", otherPermissions.toString()); //$NON-NLS-1$

		monitor.worked(1);

		final IProject prj = desc.getProject();
		// Edits to this description take effect only when it is passed back to setDescription,
		// which happens below only on change.
		IProjectDescription description = prj.getDescription();
		// Setup project builders
		int installBuilderState = applyBuilderConfiguration(description, installSelection, installDir, ownerPermissions, groupPermissions, otherPermissions);
		// Store the description only when the install builder changed
		if (installBuilderState == CMD_CHANGED) {
			// Skipping the save when nothing changed leaves the project description untouched.
			prj.setDescription(description, new SubProgressMonitor(monitor, 1));
		}

		monitor.worked(1);

		// Set help books
		final CHelpBookDescriptor[] helpBooks = CHelpProviderManager.getDefault().getCHelpBookDescriptors(new ICHelpInvocationContext() {
			public IProject getProject() {
				return prj;
			}

			public ITranslationUnit getTranslationUnit() {
				return null;
			}
		});
		for (CHelpBookDescriptor help : helpBooks) {
			String title = help.getCHelpBook().getTitle();
			// The match ignores case, so a title such as "GNU C Library" is enabled while a book
			// without "gnu" anywhere in its title is disabled.
			help.enable(title.toLowerCase().contains("gnu")); //$NON-NLS-1$
		}

		// Persists the enable flags just set so they stay with this project.
		CHelpProviderManager.getDefault().serialize(new ICHelpInvocationContext() {
			public IProject getProject() {
				return prj;
			}

			public ITranslationUnit getTranslationUnit() {
				return null;
			}
		});

		monitor.worked(1);
	}

	/**
	 * Looks up the install builder command by its builder ID in the description's build spec. When
	 * it is absent, the description is left as is; when applyBuilder reports a change, the altered
	 * command is written back into the spec, since the command object alone does not update the
	 * description.
	 */
	private static int applyBuilderConfiguration(IProjectDescription desc, Boolean installSelection, String installDir, Integer ownerPermissions,
			Integer groupPermissions, Integer otherPermissions) {

		ICommand cmd = LxNETESManagedProjectNature.getBuildSpec(desc, "com.pelviza.lxnetes.managedbuild.managedApplicationInstallBuilder"); //$NON-NLS-1$
		if (cmd == null)
			return CMD_UNDEFINED;

		boolean changed = applyBuilder(cmd, installSelection, installDir, ownerPermissions, groupPermissions, otherPermissions);
		if (changed) {
			LxNETESManagedProjectNature.setBuildSpec(desc, cmd);
			return CMD_CHANGED;
		}
		return NO_CHANGES;
	}

	private static boolean applyBuilder(ICommand cmd, Boolean installSelection, String installDir, Integer ownerPermissions, Integer groupPermissions,
			Integer otherPermissions) {

		// HashMap equality compares entries regardless of order, so equal settings give false here
		// and the command, including its build kinds, stays as it is.
		Map<?, ?> oldMap = cmd.getArguments();
		Map<String, String> map = builderBuildArgsMap(installSelection, installDir, ownerPermissions, groupPermissions, otherPermissions);
		if (oldMap.equals(map))
			return false;

		cmd.setArguments(map);
		// Once the arguments change, the builder is set to run on full builds only, not on auto,
		// incremental or clean builds.
		cmd.setBuilding(IncrementalProjectBuilder.AUTO_BUILD, false);
		cmd.setBuilding(IncrementalProjectBuilder.FULL_BUILD, true);
		cmd.setBuilding(IncrementalProjectBuilder.INCREMENTAL_BUILD, false);
		cmd.setBuilding(IncrementalProjectBuilder.CLEAN_BUILD, false);

		return true;
	}

	/**
	 * Builds the complete argument map for the install builder: three fixed entries plus the five
	 * settings as strings. For example, Boolean.TRUE is stored as "true" and the Integer 6 as "6",
	 * so the map matches a command whose stored arguments hold the same strings.
	 */
	private static Map<String, String> builderBuildArgsMap(Boolean installSelection, String installDir, Integer ownerPermissions, Integer groupPermissions,
			Integer otherPermissions) {

		Map<String, String> map = new HashMap<String, String>();

		// These three entries are identical on every call, so only the five settings below decide
		// whether applyBuilder sees a change.
		map.put("install.command", "install"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("install.createAll", "-D"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("install.mode", "-m"); //$NON-NLS-1$ //$NON-NLS-2$

		map.put("install_selection", Boolean.toString(installSelection)); //$NON-NLS-1$
		map.put("install_dir", installDir); //$NON-NLS-1$
		// Permissions go in as strings, as populateProject stores them in the project values.
		map.put("owner_permissions", ownerPermissions.toString()); //$NON-NLS-1$
		map.put("group_permissions", groupPermissions.toString()); //$NON-NLS-1$
		map.put("other_permissions", otherPermissions.toString()); //$NON-NLS-1$

		return map;
	}
}
