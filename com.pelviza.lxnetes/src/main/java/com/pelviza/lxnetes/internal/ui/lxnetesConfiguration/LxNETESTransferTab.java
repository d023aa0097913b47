package com.pelviza.lxnetes.internal.ui.lxnetesConfiguration;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.LxnetesUIImages;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;
import com.pelviza.workbench.remoteConfiguration.internal.ui.Dialog;
import com.pelviza.workbench.remoteConfiguration.internal.ui.SWTUtil;
import com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Configuration tab that picks NFS or FTP as the default file transfer mechanism and edits the
 * settings for each. Every edit calls updateRemoteConfigurationDialog so the dialog can re-run
 * isValid.
 */
public class LxNETESTransferTab extends AbstractRemoteConfigurationTab {

	/**
	 * Passed to createTimeoutField as its bounds. The default timeout of 3 written by setDefaults
	 * lies inside this 0..60 range.
	 */
	private static final int MIN_FTP_TIMEOUT	= 0;			// Minimum value for FTP timeout
	private static final int MAX_FTP_TIMEOUT	= 60;			// Maximum value for FTP timeout

	private Group	FTPGroup;
	private Group	NFSGroup;

	// Transfer system
	private Button	useNFS;									// Use NFS as default file tranferer
	private Button	useFTP;									// Use FTP as default file transferer

	// NFS widgets
	private Label	NFSexportedDirLabel;							// NFS transfer directory
	private Label	mountPointLabel;							// Mount point
	private Text	NFSexportedDirField;
	private Text	mountPointField;
	private Button	NFSBrowseButton;

	// FTP authentication
	private Button	requiresLogPwButton;

	private Group		authenticationGroup;
	private Label		loginLabel, passwLabel;
	private Text		loginField, passwField;

	// FTP widgets
	private Label	ftpPortLabel, ftpTimeoutLabel;
	private Text	ftpPortField, timeoutField;


	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		setControl(mainComposite);

		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 10;
		layout.marginHeight = 10;

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

		mainComposite.setLayout(layout);
		mainComposite.setLayoutData(gridData);
		mainComposite.setFont(parent.getFont());
		setControl(mainComposite);

		createDefaultTransferSystem(mainComposite, 1);
		createNFSGroup(mainComposite);
		createFTPGroup(mainComposite);
		createVerticalSpacer(mainComposite, 1);
		Dialog.applyDialogFont(mainComposite);
		LxnetesPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(mainComposite, 
				"com.pelviza.lxnetes.transfer_tab");		//$NON-NLS-1$
	}

	/**
	 * Create the UI widgets to allow the default NFS or FTP mechanism selection.
	 *
	 * @param parent The parent composite.
	 * @param colSpan The number of columns spanned by the group.
	 */
	protected void createDefaultTransferSystem(Composite parent, int colSpan) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, colSpan, 1));
		GridLayout layout = new GridLayout(1, false);
		group.setLayout(layout);
		group.setText("Default File Transfer System");

		useNFS = createRadioButton(group, "Use NFS as default file transfer mechanism");
		// SWT sends a selection event to both radios when the choice changes, so each listener
		// passes getSelection(). The radio being deselected therefore disables its own group.
		useNFS.addSelectionListener(new SelectionListener() {				
			public void widgetSelected(SelectionEvent e) {
				enableNFSGroup(useNFS.getSelection());
				updateRemoteConfigurationDialog();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}
		});
		useFTP = createRadioButton(group, "Use FTP as default file transfer mechanism");
		useFTP.addSelectionListener(new SelectionListener() {				
			public void widgetSelected(SelectionEvent e) {
				enableFTPGroup(useFTP.getSelection());
				updateRemoteConfigurationDialog();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}
		});
	}

	/**
	 * Create the UI widgets to enter NFS configuration.
	 *
	 * @param parent The parent composite.
	 */
	protected void createNFSGroup(Composite parent) {
		NFSGroup = new Group(parent, SWT.NONE);
		NFSGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Three columns: label, text field, browse button.
		GridLayout layout = new GridLayout(3, false);
		NFSGroup.setLayout(layout);
		NFSGroup.setText("NFS");

		NFSexportedDirLabel = createLabel(NFSGroup, "NFS Transfer Directory:");
		NFSexportedDirField = createTextField(NFSGroup);
		NFSexportedDirField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateRemoteConfigurationDialog();
			}
		});
		NFSBrowseButton = createBrowseButton(NFSGroup, "Select NFS Transfer Directory", NFSexportedDirField);
		mountPointLabel = createLabel(NFSGroup, "Target Mount Point:");
		// The cast below assumes createTextField gives the field GridData. Spanning 2 columns lets
		// the field fill the slot the browse button takes in the row above.
		mountPointField = createTextField(NFSGroup);
		((GridData)mountPointField.getLayoutData()).horizontalSpan = 2;
		mountPointField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateRemoteConfigurationDialog();
			}
		});
	}
	
	/**
	 * Create the UI widgets to enter FTP configuration.
	 *
	 * @param parent The parent composite.
	 */
	protected void createFTPGroup(Composite parent) {

		FTPGroup = new Group(parent, SWT.NONE);
		FTPGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Four columns put port label, port field, timeout label and timeout field on one row.
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 10;
		FTPGroup.setLayout(layout);
		FTPGroup.setText("FTP");


		ftpPortLabel = createLabel(FTPGroup, "FTP port:");
		ftpPortField = createPortField(FTPGroup, 1);
		ftpPortField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateRemoteConfigurationDialog();
			}					
		});

		ftpTimeoutLabel = createLabel(FTPGroup, "TimeOut (seconds):");
		timeoutField = createTimeoutField(FTPGroup, 1, MIN_FTP_TIMEOUT, MAX_FTP_TIMEOUT);
		timeoutField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		timeoutField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateRemoteConfigurationDialog();
			}					
		});
		createAuthenticationGroup(FTPGroup);
	}

	private void enableNFSGroup(boolean enable) {
		NFSGroup.setEnabled(enable);
		NFSexportedDirLabel.setEnabled(enable);
		NFSexportedDirField.setEnabled(enable);
		NFSBrowseButton.setEnabled(enable);
		mountPointLabel.setEnabled(enable);
		mountPointField.setEnabled(enable);
	}

	private void enableFTPGroup(boolean enable) {
		FTPGroup.setEnabled(enable);
		ftpPortLabel.setEnabled(enable);
		ftpPortField.setEnabled(enable);
		ftpTimeoutLabel.setEnabled(enable);
		timeoutField.setEnabled(enable);
		authenticationGroup.setEnabled(enable);
		requiresLogPwButton.setEnabled(enable);
		// Login and password depend on both the FTP radio and the checkbox, so they are recomputed
		// here and not simply set to enable.
		updateLoginPassword();
	}

	/**
	 * Create the UI widgets to allow modifying the FTP login and password.
	 *
	 * @param parent The parent composite.
	 */
	protected void createAuthenticationGroup(Composite parent)	{

		authenticationGroup = new Group(parent, SWT.NONE);
		// Spans all 4 columns of the FTP group so it sits on its own row.
		authenticationGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 10;
		layout.marginHeight = 10;
		authenticationGroup.setLayout(layout);
		authenticationGroup.setText("Authentication");

		requiresLogPwButton = SWTUtil.createCheckButton(authenticationGroup, "Requires login/password");
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		requiresLogPwButton.setLayoutData(data);
		requiresLogPwButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateRemoteConfigurationDialog();
				// The checkbox changes only what the login and password widgets show. Which
				// mechanism is active is left alone.
				updateLoginPassword();
			}
		});

		loginLabel = SWTUtil.createLabel(authenticationGroup, "Login:");
		data = new GridData();
		data.horizontalIndent = 20;
		loginLabel.setLayoutData(data);

		loginField = SWTUtil.createTextField(authenticationGroup);
		loginField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateRemoteConfigurationDialog();
			}					
		});

		passwLabel = SWTUtil.createLabel(authenticationGroup, "Password:");
		data = new GridData();
		data.horizontalIndent = 20;
		passwLabel.setLayoutData(data);
		passwField = SWTUtil.createTextField(authenticationGroup);
		// Masks the password on screen only. performApply stores the text unchanged.
		passwField.setEchoChar('*');
		passwField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateRemoteConfigurationDialog();
			}					
		});
	}

	/**
	 * Update the state of the login / password fields, depending on the
	 * state of the "Requires Login/Password" checkbox
	 */
	private void updateLoginPassword() {
		// Enabled only when FTP is the chosen mechanism and the checkbox is ticked.
		loginLabel.setEnabled(useFTP.getSelection() && requiresLogPwButton.getSelection());
		loginField.setEnabled(useFTP.getSelection() && requiresLogPwButton.getSelection());
		passwLabel.setEnabled(useFTP.getSelection() && requiresLogPwButton.getSelection());
		passwField.setEnabled(useFTP.getSelection() && requiresLogPwButton.getSelection());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab#setDefaults(com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy)
	 */
	public void setDefaults(IRemoteConfigurationWorkingCopy configuration) {
		// FTP tab
		configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_PORT", 21);
		// NFS directory and mount point get no default. The update methods then fall back to an
		// empty string.
		configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_TIMEOUT", 3);
		configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_REQUIRES_LOG_PASS", false);
		// Default transfer system
		configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_AS_DEFAULT_SYSTEM", true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab#setDefaults(com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy, java.lang.Object)
	 */
	public void setDefaults(IRemoteConfigurationWorkingCopy configuration, Object device) {
		setDefaults(configuration);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab#initializeFrom(com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration)
	 */
	public void initializeFrom(IRemoteConfiguration configuration) {
		// Order matters: the radio selection must be set first, because
		// updateAuthenticationFromConnection reads useFTP to decide whether login and password are
		// enabled.
		updateDefaultFileSystemFromConfig(configuration);
		updateNFSFromConfig(configuration);
		updateFTPFromConfig(configuration);
	}
	/**
	 * Updates the UI widgets of the default file transfer attributes (NFS, FTP)
	 * with values from the provided configuration.
	 *
	 * @param configuration The working copy configuration.
	 */
	protected void updateDefaultFileSystemFromConfig(IRemoteConfiguration configuration)	{
		// Widgets are null until createControl has run. In that case nothing is done.
		if (useNFS == null || useFTP == null)
			return;
		boolean nfsDefault = true;
		try {
			nfsDefault = configuration.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_AS_DEFAULT_SYSTEM", true);
		} catch (CoreException e) {
			RemoteConfigurationPlugin.log(null, e);
		}
		// Both radios are set explicitly, and the groups are enabled by hand below. Programmatic
		// setSelection fires no selection event, so the listeners do not run here.
		useNFS.setSelection(nfsDefault);
		useFTP.setSelection(!nfsDefault);
		enableNFSGroup(nfsDefault);
		enableFTPGroup(!nfsDefault);
	}
	/**
	 * Updates the UI widgets of the NFS attributes with values from the provided configuration.
	 *
	 * @param configuration The working copy configuration.
	 */
	protected void updateNFSFromConfig(IRemoteConfiguration configuration) {
		if (NFSexportedDirField != null) {
			String exportDir = ""; //$NON-NLS-1$
			try {
				exportDir = configuration.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_EXPORTED_DIR", exportDir);
			} catch (CoreException e) {
				RemoteConfigurationPlugin.log(null, e);
			}
			NFSexportedDirField.setText(exportDir);
		}
		if (mountPointField != null) {
			String mountPoint = ""; //$NON-NLS-1$
			try {
				mountPoint = configuration.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_MOUNT_POINT", mountPoint);
			} catch (CoreException e) {
				RemoteConfigurationPlugin.log(null, e);
			}
			mountPointField.setText(mountPoint);
		}
	}

	/**
	 * Updates the UI widgets of the FTP attributes with values from the provided configuration.
	 *
	 * @param configuration The working copy configuration.
	 */
	protected void updateFTPFromConfig(IRemoteConfiguration configuration) {

		if (ftpPortField != null) {
			// The fallback -1 passed to getAttribute marks a missing attribute and leaves the
			// field empty. The 21 survives only if getAttribute throws.
			int port = 21;
			try {
				port = configuration.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_PORT", -1);
			} catch (CoreException e) {
				RemoteConfigurationPlugin.log(null, e);
			}
			if (port == -1) {
				ftpPortField.setText("");
			} else {
				ftpPortField.setText(""+port); //$NON-NLS-1$
			}
		}

		if (timeoutField != null) {
			// Same scheme as the port: a missing attribute gives an empty field, and a
			// CoreException leaves 3.
			int timeout = 3;
			try {
				timeout = configuration.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_TIMEOUT", -1);
			} catch (CoreException e) {
				RemoteConfigurationPlugin.log(null, e);
			}
			if (timeout == -1) {
				timeoutField.setText("");
			} else {
				timeoutField.setText(""+timeout); //$NON-NLS-1$
			}
		}
		updateAuthenticationFromConnection(configuration);
	}

	/**
	 * Updates the UI widgets in the Authentication section based on the
	 * Connection attributes in the provided configuration.
	 *
	 * @param configuration The working copy configuration.
	 */
	protected void updateAuthenticationFromConnection(IRemoteConfiguration configuration) {

		// Stays false when the checkbox does not exist or the read fails.
		boolean requires = false;
		if (requiresLogPwButton != null) {
			try {
				requires = configuration.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_REQUIRES_LOG_PASS", 
						false);
			} catch (CoreException e) {
				RemoteConfigurationPlugin.log(null, e);
			}
			requiresLogPwButton.setSelection(requires);
		}

		if(loginField != null && passwField != null) {
			// The fields and their labels are set here. Both rules read useFTP, which
			// initializeFrom has already set.
			loginLabel.setEnabled(requires && useFTP.getSelection() );
			loginField.setEnabled(requires && useFTP.getSelection() );
			passwLabel.setEnabled(requires && useFTP.getSelection() );
			passwField.setEnabled(requires && useFTP.getSelection() );
			String login = ""; //$NON-NLS-1$
			String pass = ""; //$NON-NLS-1$
			try {
				login = configuration.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_LOGIN", login);
				pass = configuration.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_PASSWORD", pass);
			} catch (CoreException e) {
				RemoteConfigurationPlugin.log(null, e);
			}
			loginField.setText(login);
			passwField.setText(pass);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab#performApply(com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy, boolean)
	 */
	public void performApply(IRemoteConfigurationWorkingCopy configuration, boolean applyPressed) {

		// Transfer system and NFS attributes
		configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_AS_DEFAULT_SYSTEM", useNFS.getSelection());
		// Directory and mount point are trimmed before storing. Login and password below are
		// stored exactly as typed.
		configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_EXPORTED_DIR", NFSexportedDirField.getText().trim());
		configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_MOUNT_POINT", mountPointField.getText().trim());

		// Authentication attributes
		configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_REQUIRES_LOG_PASS", requiresLogPwButton.getSelection());
		configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_LOGIN", loginField.getText());
		configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_PASSWORD", passwField.getText());

		// FTP tab
		try {
			// Port and timeout share one try. A bad port skips both writes. A valid port with a
			// bad timeout stores the port only, and the old timeout stays in the configuration.
			int port = Integer.parseInt(ftpPortField.getText().trim());
			configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_PORT", port);
			int timeout = Integer.parseInt(timeoutField.getText().trim());
			configuration.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.FTP_TIMEOUT", timeout);
		} catch (NumberFormatException e) {
			// IGNORE.

		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab#getName()
	 */
	public String getName() {
		return "File Transfer";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab#getImage()
	 */
	public Image getImage() {
		return LxnetesUIImages.getImage("IMG_VIEW_TRANSFER_TAB");
	}

	/**
	 * Returns whether the tab is valid and complete or not.
	 *
	 * @param config The working copy configuration.
	 * @return {@code true} if the tab is valid and complete, {@code false} otherwise.
	 */
	public boolean isValid(IRemoteConfiguration config) {
		// Cleared first so that a message from an earlier failed check does not stay shown once
		// the fields are corrected.
		setErrorMessage(null);
		setMessage(null);

		String nfsExportedDir;
		String nfsMountPoint;

		if (useNFS.getSelection()) {
			// NFS transfer directory
			nfsExportedDir = NFSexportedDirField.getText().trim();
			// Test if the Exported Directory text field is empty
			if(nfsExportedDir.length() < 1) {
				setErrorMessage("NFS Transfer Directory must be specified");
				return false;
			}
			// Test if it is on file system
			File file = new File(nfsExportedDir);
			// The directory must already exist on the local file system. A missing path and a path
			// to a regular file give the same message.
			if (!file.exists() || !file.isDirectory()) {
				setErrorMessage(nfsExportedDir + " is not an existing directory");
				return false;
			}
			// Test if the directory is valid.
			IPath path = new Path(""); //$NON-NLS-1$
			// The syntax check runs only after the existence check has passed. It reports the same
			// message as a missing directory.
			if (!path.isValidPath(nfsExportedDir)) {				
				setErrorMessage(nfsExportedDir + " is not an existing directory");
				return false;
			}

			// Mount point
			nfsMountPoint = mountPointField.getText().trim();
			// Test if the Mount Point text field is empty
			if(nfsMountPoint.length() < 1) {
				setErrorMessage("Target Mount Point must be specified");
				return false;
			}
		}

		if (useFTP.getSelection()) {
			String port = ftpPortField.getText().trim();
			// Test if the Port number text field is empty
			if(port.length() < 1) {
				setErrorMessage("FTP Port number must be specified");
				return false;
			}
			// Test if the Port number is a correct number
			for(int i = 0; i < port.length(); i++)	{
				// Digits only, so signs, spaces and hex are rejected. For example "+21" and "0x15"
				// both fail here before parseInt is reached.
				if("0123456789".indexOf(port.charAt(i)) == -1) { //$NON-NLS-1$
					setErrorMessage("Incorrect FTP Port Number");				
					return false;
				}
			}
			try {
				// Parsing can still fail on a long run of digits that overflows int, for example
				// "99999999999". The catch below reports that as an incorrect number.
				int p = Integer.parseInt(port);
				// Check range
				if(p < 0 || p > 0xFFFF) {
					setErrorMessage("Invalid FTP Port Number [0 ... 0xFFFF]");				
					return false;
				}
			} catch(NumberFormatException e) {
				setErrorMessage("Incorrect FTP Port Number");				
				return false;
			}
			String timeout = timeoutField.getText().trim();
			// Test if the FTP timeout text field is empty
			if(timeout.length() < 1){
				setErrorMessage("FTP TimeOut not specified");
				return false;
			}
			// Test if the timeout is a correct number
			for(int i = 0; i < timeout.length(); i++)	{
				if("0123456789".indexOf(timeout.charAt(i)) == -1) { //$NON-NLS-1$
					setErrorMessage("Incorrect FTP TimeOut");				
					return false;
				}
			}
			try {
				// The timeout is checked for being digits that fit in an int. No range is applied
				// here, so for example "120" passes.
				Integer.parseInt(timeout);
			} catch(NumberFormatException e) {
				setErrorMessage("Incorrect FTP TimeOut");				
				return false;
			}
		}
		return true;
	}
}
