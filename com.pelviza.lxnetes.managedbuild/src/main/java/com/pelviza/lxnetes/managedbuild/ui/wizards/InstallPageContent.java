/*
 * Install-settings page content shown while a new project is being created. It takes the project
 * name from the wizard's starting page, fills the fields from the saved values of an existing
 * project with that name or else from the defaults, and publishes the current values as
 * MBSCustomPageManager properties under InstallPage.INSTALL_PAGE. Publishing happens once after
 * the controls are built and again on every setValid call, so InstallOperation reads the latest
 * values.
 */
package com.pelviza.lxnetes.managedbuild.ui.wizards;

import com.pelviza.lxnetes.internal.ui.preferences.AbstractInstallPropertyPage;
import com.pelviza.lxnetes.managedbuild.LxnetesManagedbuildPlugin;
import com.pelviza.lxnetes.managedbuild.internal.LxMngProjectDescriptor;

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.cdt.ui.wizards.CDTCommonProjectWizard;
import org.eclipse.cdt.ui.wizards.CDTMainWizardPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class InstallPageContent extends AbstractInstallPropertyPage {

	public static final String PAGE_DESCRIPTION = "This page allows you to set Install properties for your Digi EL project"; //$NON-NLS-1$
	public static final String PAGE_NAME = "Install Properties"; //$NON-NLS-1$

	/**
	 * Stays null if no wizard was found; otherwise it holds the trimmed project name, or "" when
	 * the starting page has no name.
	 */
	private String projName = null;

	@Override
	protected Control createContents(Composite parent) {

		// Hides the Restore Defaults and Apply buttons of the preference page, which do not apply
		// inside a wizard.
		noDefaultAndApplyButton();

		CDTCommonProjectWizard wizard = (CDTCommonProjectWizard)MBSCustomPageManager.getPageProperty(InstallPage.INSTALL_PAGE, InstallPage.WIZARD_OBJECT);
		if (wizard != null) {
			CDTMainWizardPage page = (CDTMainWizardPage)wizard.getStartingPage();
			// Must be set before initSavedValues runs, because it reads projName to find the
			// project.
			projName = page.getProjectName();
			projName = projName != null ? projName.trim() : ""; //$NON-NLS-1$

		}

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		parent.setLayoutData(data);

		Control control = super.createContents(parent);
		// Publishes the initial values so InstallOperation finds them even if the user never edits
		// a field.
		setPageProperties();

		LxnetesManagedbuildPlugin.getDefault().getWorkbench().getHelpSystem()
				.setHelp(control, "com.pelviza.lxnetes.managedbuild.install_wiz_page"); //$NON-NLS-1$

		return control;
	}

	protected void setPageProperties() {
		// Uses the same five keys that InstallOperation.run reads; a key changed on one side only
		// would make run fall back to its default.
		MBSCustomPageManager.addPageProperty(InstallPage.INSTALL_PAGE, InstallPage.INSTALL_SEL, new Boolean(getInstallSelection()));
		MBSCustomPageManager.addPageProperty(InstallPage.INSTALL_PAGE, InstallPage.INSTALL_DIR, getInstallDir());
		MBSCustomPageManager.addPageProperty(InstallPage.INSTALL_PAGE, InstallPage.OWNER_PERMISSIONS, getOwnerPermissions());
		MBSCustomPageManager.addPageProperty(InstallPage.INSTALL_PAGE, InstallPage.GROUP_PERMISSIONS, getGroupPermissions());
		MBSCustomPageManager.addPageProperty(InstallPage.INSTALL_PAGE, InstallPage.OTHER_PERMISSIONS, getOtherPermissions());

		// The properties are always stored first; only the wizard refresh is skipped while the
		// page is hidden or not yet created.
		if (getControl() == null || !getControl().isVisible())
			return;

		CDTCommonProjectWizard wizard = (CDTCommonProjectWizard)MBSCustomPageManager.getPageProperty(InstallPage.INSTALL_PAGE, InstallPage.WIZARD_OBJECT);
		if (wizard != null) {
			// Makes the wizard re-read the page message and completion, which InstallPage takes
			// from this content's validity.
			wizard.getContainer().updateMessage();
			wizard.getContainer().updateButtons();
		}
	}

	@Override
	protected void initDefaults() {
		installSelection = INSTALL_SELECTION;
		installDir = INSTALL_PATH;

		panel.initPermissions(OWNER_PERMISSIONS, GROUP_PERMISSIONS, OTHER_PERMISSIONS);
	}

	@Override
	protected void initSavedValues() {
		IProject projectHandle;
		LxMngProjectDescriptor desc;

		// With no project name, the defaults are used directly.
		if (projName != null) {
			projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(projName);
			// A new project is normally not in the workspace yet, so this path gives defaults too.
			if (projectHandle == null || !projectHandle.exists()) {
				initDefaults();
				return;
			}

			desc = new LxMngProjectDescriptor(projectHandle);
			// Boolean.valueOf returns true only for "true" in any case, so a missing or unexpected
			// value gives false.
			installSelection = Boolean.valueOf(desc.getProjectValue("install_selection")); //$NON-NLS-1$
			installDir = desc.getProjectValue("install_dir"); //$NON-NLS-1$

			int ownerPermissions;
			try {
				// Integer.valueOf throws NumberFormatException for null as well as for text such
				// as "abc", so a missing or malformed value falls back to the default; the same
				// applies to the two values below.
				ownerPermissions = Integer.valueOf(desc.getProjectValue("owner_permissions")); //$NON-NLS-1$
			} catch (NumberFormatException exc) {
				ownerPermissions = OWNER_PERMISSIONS;
			}

			int groupPermissions;
			try {
				groupPermissions = Integer.valueOf(desc.getProjectValue("group_permissions")); //$NON-NLS-1$
			} catch (NumberFormatException exc) {
				groupPermissions = GROUP_PERMISSIONS;
			}

			int otherPermissions;
			try {
				otherPermissions = Integer.valueOf(desc.getProjectValue("other_permissions")); //$NON-NLS-1$
			} catch (NumberFormatException exc) {
				otherPermissions = OTHER_PERMISSIONS;
			}

			panel.initPermissions(ownerPermissions, groupPermissions, otherPermissions);
		} else
			initDefaults();
	}

	@Override
	public boolean checkState() {
		// When valid, any earlier error is cleared and the page description is shown as the
		// message; when invalid, the superclass's messages stay in place.
		boolean valid = super.checkState();
		if (valid) {
			setErrorMessage(null);
			setMessage(PAGE_DESCRIPTION);
		}
		return valid;
	}

	@Override
	public void setValid(boolean b) {
		super.setValid(b);
		// Each validity change republishes the values and refreshes the wizard, which keeps the
		// properties in step with the user's edits.
		setPageProperties();
	}
}
