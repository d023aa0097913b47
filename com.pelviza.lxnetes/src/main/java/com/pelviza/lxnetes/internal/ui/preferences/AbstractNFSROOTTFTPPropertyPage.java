package com.pelviza.lxnetes.internal.ui.preferences;

import com.pelviza.lxnetes.LxnetesUIImages;
import com.pelviza.workbench.ui.preferences.AbstractWorkbenchProperties;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Base for pages that set where the root file system is exported over NFS and where images are
 * exported for TFTP. Fields hold the stored values and widgets hold the current edits.
 */
public abstract class AbstractNFSROOTTFTPPropertyPage extends AbstractWorkbenchProperties {

	/**
	 * The parenthesis is left open; callers append the platform name and ")".
	 */
	protected static final String UPDATE_BUTTON_TEXT = "Use platform dependant default path (/exports/nfsroot-";

	// UI Widgets
	protected Button platformDependantButton;
	protected Button nfsDirButton;
	protected Text NFSROOTDirField;
	protected Text TFTPDirField;
	protected Button NFSROOTDirBrowse;
	protected Button TFTPDirBrowse;
	protected Button exportRootfsButton;
	protected Button exportImagesButton;

	protected String NFSROOTDir;
	protected String TFTPDir;
	protected boolean exportRootfs;
	protected boolean usePlatformDependantPath;
	protected boolean exportImages;

	/**
	 * The page that receives validity and messages in setPageComplete.
	 */
	protected IDialogPage container;


	@Override
	protected Control createContents(Composite parent) {

		Composite mainComposite = new Composite(parent, SWT.NONE);

		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		mainComposite.setLayoutData(layoutData);

		GridLayout gridLayout = new GridLayout();
		mainComposite.setLayout(gridLayout);

		addNFSROOTGroup(mainComposite);
		createSpace(mainComposite);
		addTFTPGroup(mainComposite);
		addHelpGroup(mainComposite);
		createSpace(mainComposite);


		applyDialogFont(mainComposite);

		// Update UI widgets from settings
		initSavedValues();

		// initSavedValues must fill the stored fields first, since this pushes them into the
		// widgets.
		loadPageValues();

		// Validates the initial state so the host page shows the right message and validity before
		// any user edit.
		setPageComplete(checkState());

		return mainComposite;
	}

	protected void addHelpGroup(Composite parent) {

		Composite helpComposite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		helpComposite.setLayoutData(data);
		helpComposite.setLayout(new GridLayout(1, false));

		Button helpButton = new Button(helpComposite, SWT.PUSH);
		helpButton.setImage(LxnetesUIImages.getImage("IMG_ELCL_HELP")); //$NON-NLS-1$

		helpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("/com.pelviza.lxnetes.doc/html/configuring_digiel_project.html#NFSROOT"); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Creates the NFSROOT configuration group.
	 *
	 * @param parent parent component.
	 */
	protected void addNFSROOTGroup(final Composite parent) {

		Group NFName = new Group(parent, SWT.NONE);
		NFName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		NFName.setText("NFSROOT Configuration"); //$NON-NLS-1$

		GridLayout gridLayout = new GridLayout();
		// Three columns: radio or label, text field, browse button. The checkboxes span all three.
		gridLayout.numColumns = 3;
		NFName.setLayout(gridLayout);

		addNFSROOT(NFName);
	}

	/**
	 * Creates the TFTP configuration group.
	 *
	 * @param parent parent component.
	 */
	protected void addTFTPGroup(final Composite parent) {

		Group NFName = new Group(parent, SWT.NONE);
		NFName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		NFName.setText("TFTP Configuration"); //$NON-NLS-1$

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		NFName.setLayout(gridLayout);

		addTFTP(NFName);
	}

	protected void addNFSROOT(Composite parent) {

		// Create checkbox to export rootfs
		exportRootfsButton = createCheckButton(parent, "Export Root file system to an NFS Directory"); //$NON-NLS-1$
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.grabExcessHorizontalSpace = true;
		exportRootfsButton.setLayoutData(layoutData);
		exportRootfsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enabling is updated before validation so the field text it may set is already in
				// place when checkState reads it.
				updateNFSROOT();
				setPageComplete(checkState());
			}
		});

		// Create "platform dependant" radio button
		platformDependantButton = createRadioButton(parent, UPDATE_BUTTON_TEXT + "<platform>)"); //$NON-NLS-1$
		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		// The indent places the radios visually under the export checkbox.
		layoutData.horizontalIndent = 20;
		layoutData.grabExcessHorizontalSpace = true;
		platformDependantButton.setLayoutData(layoutData);
		platformDependantButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateNFSROOT();
				setPageComplete(checkState());
			}
		});

		// Create a new radio button
		nfsDirButton = createRadioButton(parent, "NFSROOT Directory:"); //$NON-NLS-1$
		layoutData = new GridData();
		layoutData.horizontalIndent = 20;
		nfsDirButton.setLayoutData(layoutData);
		nfsDirButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateNFSROOT();
				setPageComplete(checkState());
			}
		});

		// Create the field.
		NFSROOTDirField = createTextField(parent);
		// Revalidates on every keystroke so the page state follows the typed path.
		NFSROOTDirField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(checkState());
			}
		});

		// Create the File System Browse button
		NFSROOTDirBrowse = createBrowseButton(parent,
				"Select NFSROOT Directory",	//$NON-NLS-1$
				NFSROOTDirField);
	}

	protected void addTFTP(Composite parent) {

		// Create checkbox to export images
		exportImagesButton = createCheckButton(parent, "Export Images for tftp download"); //$NON-NLS-1$ 
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		layoutData.grabExcessHorizontalSpace = true;
		exportImagesButton.setLayoutData(layoutData);
		exportImagesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateTFTP();
				setPageComplete(checkState());
			}
		});

		// Create the label and field.
		Label tftpDirLabel = createLabel(parent, "TFTP Directory:"); //$NON-NLS-1$ 
		layoutData = new GridData();
		layoutData.horizontalIndent = 20;
		tftpDirLabel.setLayoutData(layoutData);
		TFTPDirField = createTextField(parent);
		TFTPDirField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setPageComplete(checkState());
			}
		});

		// Create the File System Browse button
		TFTPDirBrowse = createBrowseButton(parent,
				"Select TFTP Directory",	//$NON-NLS-1$
				TFTPDirField);
	}

	protected void loadPageValues() {
		exportRootfsButton.setSelection(exportRootfs);

		exportImagesButton.setSelection(exportImages);
		platformDependantButton.setSelection(usePlatformDependantPath);
		// Both radios are set explicitly because setSelection on an SWT radio does not clear its
		// sibling. Only user clicks make the pair exclusive.
		nfsDirButton.setSelection(!usePlatformDependantPath);

		// These run after the selections are set, because they read the button state to decide
		// what to enable and fill in. The fields are cleared first so the stored values are
		// filled in again.
		NFSROOTDirField.setText(""); //$NON-NLS-1$
		TFTPDirField.setText(""); //$NON-NLS-1$
		updateNFSROOT();
		updateTFTP();
	}

	protected String getNFSROOTDir() {
		return NFSROOTDirField.getText().trim();
	}

	protected String getTFTPDir() {
		return TFTPDirField.getText().trim();
	}

	/**
	 * These read the widgets, not the stored fields, so validation sees unsaved edits.
	 */
	protected boolean getExportRootfs() {
		return exportRootfsButton.getSelection();
	}

	protected boolean getUsePlatformDependantPath() {
		return platformDependantButton.getSelection();
	}

	protected boolean getExportImages() {
		return exportImagesButton.getSelection();
	}

	protected void updateNFSROOT() {
		// Enable/disable the NFSROOT widgets based on the export and path settings
		platformDependantButton.setEnabled(getExportRootfs());
		nfsDirButton.setEnabled(getExportRootfs());
		NFSROOTDirField.setEnabled(getExportRootfs() && !getUsePlatformDependantPath());
		NFSROOTDirBrowse.setEnabled(getExportRootfs() && !getUsePlatformDependantPath());

		// Fill in the directory field when a custom path is used
		if(getExportRootfs() && !getUsePlatformDependantPath() && NFSROOTDirField.getText().length() == 0) {
			// Fills the field from the stored value only when it is empty, so typed text is kept
			// when the radios or the checkbox are toggled.
			NFSROOTDirField.setText(NFSROOTDir);
		}
	}

	protected void updateTFTP() {
		// Enable/disable the TFTP widgets based on the export setting
		TFTPDirField.setEnabled(getExportImages());
		TFTPDirBrowse.setEnabled(getExportImages());

		// Fill in the directory field when images are exported
		if(getExportImages() && TFTPDirField.getText().length() == 0) {
			// Same as for NFSROOT: the stored TFTPDir is filled in only when the field is empty,
			// so a typed TFTP path is kept.
			TFTPDirField.setText(TFTPDir);
		}
	}
	
	protected void updatePlatformDependantDir(String bsp) {
		// A null or empty name falls back to "platform". For example, bsp "abc" gives
		// "(/exports/nfsroot-abc)".
		if (bsp == null || bsp.length() == 0)
			bsp = "platform";   //$NON-NLS-1$
		
		platformDependantButton.setText("Use platform dependant default path (/exports/nfsroot-" + bsp + ")");   //$NON-NLS-1$ //$NON-NLS-2$
		// Resizes the button so the longer label is not clipped.
		platformDependantButton.pack();
	}

	/**
	 * Stops at the first failing check. A blank path clears the error and shows only an
	 * information message. Only the TFTP path is checked on disk; NFSROOT only has to be
	 * non-blank.
	 */
	public boolean checkState() {

		// First check the NFSROOT stuff...
		if (getExportRootfs()) {
			// The getter trims, so a path of only spaces counts as empty.
			if (!getUsePlatformDependantPath() && (getNFSROOTDir().length() < 1)) {
				setErrorMessage(null);
				setMessage("NFSROOT Directory must be specified.", DialogPage.INFORMATION); //$NON-NLS-1$
				return false;
			}
		}

		// Then the TFTP stuff...
		if (getExportImages()) {
			if (getTFTPDir().length() < 1) {
				setErrorMessage(null);
				setMessage("TFTP Directory must be specified.", DialogPage.INFORMATION); //$NON-NLS-1$
				return false;
			}

			// Make sure it exists
			File tftpDir = new File(getTFTPDir());
			// A relative path resolves against the process working directory.
			if (!tftpDir.exists() || !tftpDir.isDirectory()) {
				setErrorMessage(getTFTPDir() + " is not an existing directory."); //$NON-NLS-1$
				return false;
			}

			// Make sure it is a valid directory name
			IPath tftpDirPath = new Path(""); //$NON-NLS-1$
			if (!tftpDirPath.isValidPath(getTFTPDir())) {
				setErrorMessage(getTFTPDir() + " is not an existing directory."); //$NON-NLS-1$
				return false;
			}
		}

		// Everything checks out...so we're good...
		setErrorMessage(null);
		// On success the page returns to its plain title message.
		setMessage("NFSROOT / TFTP Configuration");   //$NON-NLS-1$
		return true;
	}

	/**
	 * Forwards validity and the current messages to the page hosting this one. If container is
	 * null or none of these types, nothing is reported.
	 */
	public void setPageComplete(boolean complete) {

		if (container instanceof IWizardPage) {
			((WizardPage)container).setPageComplete(complete);
			if (!complete) {
				// Display message on page
				((WizardPage)container).setErrorMessage(getErrorMessage());
				((WizardPage)container).setMessage(getMessage(), DialogPage.INFORMATION);
			} else {

				// Clear messages on page
				((WizardPage)container).setErrorMessage(null);
				((WizardPage)container).setMessage(getMessage());
			}
		} else if (container instanceof IPreferencePage) {
			((PreferencePage)container).setValid(complete);
			if (!complete) {
				// Display message on preference page
				((PreferencePage)container).setErrorMessage(getErrorMessage());
				((PreferencePage)container).setMessage(getMessage(), DialogPage.INFORMATION);
			} else {
				// Clear messages on preference page
				((PreferencePage)container).setErrorMessage(null);
				((PreferencePage)container).setMessage(getMessage());
			}
		} else if (container instanceof IWorkbenchPropertyPage) {
			((PropertyPage)container).setValid(complete);
			if (!complete) {
				// Display message on property page
				((PropertyPage)container).setErrorMessage(getErrorMessage());
				((PropertyPage)container).setMessage(getMessage(), DialogPage.INFORMATION);
			} else {
				// Clear messages on property page
				((PropertyPage)container).setErrorMessage(null);
				((PropertyPage)container).setMessage(getMessage());
			}
		}
	}
}
