/*
 * Wizard page that embeds an InstallPageContent preference-style page in a managed-build custom
 * wizard. It stores its wizard under the INSTALL_PAGE property namespace so the content and
 * InstallOperation can reach it. Messages and validity come from the content, title and
 * description come from InstallPageContent constants, and the image comes from the wizard default,
 * so the setters for these are ignored.
 */
package com.pelviza.lxnetes.managedbuild.ui.wizards;

import com.pelviza.lxnetes.managedbuild.LxnetesManagedbuildPlugin;

import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPage;
import org.eclipse.cdt.managedbuilder.ui.wizards.MBSCustomPageManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class InstallPage extends MBSCustomPage {

	/**
	 * Serves both as the page ID and as the property namespace in MBSCustomPageManager;
	 * InstallPageContent writes the keys below there and InstallOperation reads them.
	 */
	public final static String INSTALL_PAGE = "com.pelviza.lxnetes.managedbuild.ui.wizards.NFSInstallPage"; //$NON-NLS-1$
	public final static String WIZARD_OBJECT = "Wizard"; //$NON-NLS-1$

	public final static String INSTALL_SEL = "InstallSelection"; //$NON-NLS-1$
	public final static String INSTALL_DIR = "InstallDir"; //$NON-NLS-1$
	public final static String OWNER_PERMISSIONS = "OwnerPermissions"; //$NON-NLS-1$
	public final static String GROUP_PERMISSIONS = "GroupPermissions"; //$NON-NLS-1$
	public final static String OTHER_PERMISSIONS = "OtherPermissions"; //$NON-NLS-1$

	/**
	 * Both fields stay null until createControl runs.
	 */
	private InstallPageContent instPageContent;
	private Composite composite;

	public InstallPage() {
		pageID = INSTALL_PAGE;
	}

	@Override
	public void createControl(Composite parent) {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		parent.setLayoutData(data);

		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		instPageContent = new InstallPageContent();
		instPageContent.createControl(composite);
	}

	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		// A null wizard is not stored, so any wizard stored earlier stays available to
		// InstallPageContent and InstallOperation.
		if (newWizard != null)
			MBSCustomPageManager.addPageProperty(INSTALL_PAGE, WIZARD_OBJECT, newWizard);
	}

	@Override
	protected boolean isCustomPageComplete() {
		return checkState();
	}

	@Override
	public String getName() {
		return InstallPageContent.PAGE_NAME;
	}

	@Override
	public void dispose() {
		// Disposing the composite also disposes the content controls created inside it. The
		// composite exists only once the page has been shown.
		if (composite != null)
			composite.dispose();
	}

	@Override
	public Control getControl() {
		return composite;
	}

	@Override
	public String getDescription() {
		return InstallPageContent.PAGE_DESCRIPTION;
	}

	@Override
	public String getErrorMessage() {
		// Requires createControl to have run, since instPageContent is created there; the same
		// holds for getMessage.
		return instPageContent.getErrorMessage();
	}

	@Override
	public Image getImage() {
		return getWizard().getDefaultPageImage();
	}

	@Override
	public String getMessage() {
		return instPageContent.getMessage();
	}

	@Override
	public String getTitle() {
		return InstallPageContent.PAGE_NAME;
	}

	@Override
	public void performHelp() {
		LxnetesManagedbuildPlugin.getDefault().getWorkbench().getHelpSystem().displayHelp(
				"com.pelviza.lxnetes.managedbuild.install_wiz_page"); //$NON-NLS-1$
	}

	/**
	 * Ignored, as getDescription, getTitle and getImage return fixed values; the same goes for
	 * setImageDescriptor and setTitle.
	 */
	@Override
	public void setDescription(String description) {
	}

	@Override
	public void setImageDescriptor(ImageDescriptor image) {
	}

	@Override
	public void setTitle(String title) {
	}

	@Override
	public void setVisible(boolean visible) {
		getControl().setVisible(visible);
	}

	/**
	 * Before the content exists the page counts as complete; afterwards completeness follows the
	 * content's own validity.
	 */
	public boolean checkState() {
		if (instPageContent != null)
			return instPageContent.isValid();
		return true;
	}
}
