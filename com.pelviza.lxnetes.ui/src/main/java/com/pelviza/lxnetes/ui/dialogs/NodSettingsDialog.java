package com.pelviza.lxnetes.ui.dialogs;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.ui.LxUiPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that allows creating device nodes (block, character and pipe)
 */
public class NodSettingsDialog extends SettingsDialog {

	/** Dialog WIDTH */
	public static final int WIDTH = 30 * screenSize.width / 100;
	/** Dialog HEIGHT */
	public static final int HEIGHT = 45 * screenSize.height / 100;
	/** Dialog WIDTH minimum */
	public static final int MINIMUM_WIDTH = 385;
	/** Dialog HEIGHT minimum */
	public static final int MINIMUM_HEIGHT = 460;

	/** The default major number for devices. */
	private String major = "0";
	/** The default minor number for devices. */
	private String minor = "0";



	/** By default, the fileType value is character */
	private String fileType = "c";

	/** The pipe option button of the device file type */
	private Button pipeButton;
	/** The block option button of the device file type */
	private Button blockButton;
	/** By default, the button selected is character */
	private Button charButton;
	/** Major number text box */
	private Text majorText;
	/** Minor number text box */
	private Text minorText;

	/**
	 * Prefix of the given directory up to and including "build/rootfs". resourceName is appended
	 * to it to form the target path.
	 */
	private String pathRootfs;


	/**
	 * Construct a <code>NodSettingsDialog</code> with the specified
	 * title and message.
	 *  
	 * @param parentShell the parent shell
	 * @param title the dialog title
	 * @param titleMessage the dialog title message
	 * @param message the dialog message
	 * @param dialogImageType the dialog image type
	 * @param directory 
	 */
	public NodSettingsDialog(
			Shell parentShell,
			String title,
			String titleMessage,
			String message,
			int dialogImageType,
			String directory) {

		super(parentShell, title, titleMessage, message, dialogImageType);

		if (!(directory == null || directory.equals(""))) {
			// Same split as the link dialog. "/p/build/rootfs/dev/ttyX" gives pathRootfs
			// "/p/build/rootfs" and resourceName "/dev/ttyX".
			resourceName = directory.substring((directory.indexOf("build/rootfs") + "build/rootfs".length()), directory.length());
			pathRootfs = directory.substring(0, directory.indexOf("build/rootfs") + "build/rootfs".length()) ;
		} else {
			resourceName = "";
			// With no directory, the name starts empty, so validation asks for a name first.
			pathRootfs = LxnetesPlugin.completePath(directory);
		}

		// Binds the context help for this dialog to the parent shell.
		LxUiPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parentShell, "com.pelviza.lxnetes.ui.device_node_dialog");

	}

	/**
	 * Method to define the dialog controls.
	 */
	protected void addContent(Composite composite) {

		// Container for Information Area
		Composite informationArea = new Composite(composite, SWT.NONE);

		// Set the number of columns
		GridLayout gridLayout = new GridLayout(3, false);
		// Set the layout to the container
		informationArea.setLayout(gridLayout);
		// Set the spacing around the layout
		gridLayout.marginHeight = convertVerticalDLUsToPixels(7);
		// These are set after setLayout on purpose-free order. They still apply because the
		// container holds this same GridLayout object and reads its fields when laying out.
		gridLayout.marginWidth = convertHorizontalDLUsToPixels(7);
		gridLayout.verticalSpacing = convertVerticalDLUsToPixels(4);
		gridLayout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		// Set the layout to the information area
		informationArea.setLayoutData(new GridData(GridData.FILL_BOTH));


		// Create the name area
		createNameComposite(informationArea, "Device Node name:", resourceName);
		// Create the desired file type option
		createFileTypeComposite(informationArea);
		// Create the major/minor text boxes
		createMajorMinorComposite(informationArea); 

		// Create the file permission area
		createPermissionsComposite(informationArea);


	}

	/** 
	 * No initial content to load for this dialog.
	 */
	@Override
	protected void initializeContent() {}


	/**
	 * Method to define the dialog Buttons.
	 */
	protected void createButtonsForButtonBar(Composite parent) {

		// Create the OK button to create the device node
		createButton(parent, 0, IDialogConstants.OK_LABEL, false);

		// Create the Cancel button to cancel the dialog
		createButton(parent, 1, IDialogConstants.CANCEL_LABEL, true);
	}


	/**
	 * Define the behavior for button pressed for this dialog.
	 */
	protected void buttonPressed(int buttonId) {

		// Ids 0 and 1 match the buttons created in createButtonsForButtonBar. OK goes to
		// handleCreateNod, which closes the dialog itself.
		if (buttonId == 0) {
			handleCreateNod();
		} 
		else if (buttonId == 1) {
			super.cancelPressed();
		} 
		else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Puts the inherited permission controls in a row spanning all three grid columns, with no
	 * side margin.
	 */
	protected void createPermissionsComposite(Composite parent) {
		Composite permissionComposite = new Composite(parent, SWT.NONE);		
		permissionComposite.setFont(parent.getFont());
		permissionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		// Set the layout to the permissions composite
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		permissionComposite.setLayout(gridLayout);

		super.createPermissionsComposite(permissionComposite);
	}

	/**
	 * Method for create the file type composite
	 * 
	 * @param parent the container
	 */
	private void createFileTypeComposite(Composite parent) {
		Group typeToolkitIconGroup = new Group(parent, SWT.NONE);		
		typeToolkitIconGroup.setFont(parent.getFont());
		typeToolkitIconGroup.setText("Device File Type");
		// Three equal columns give each radio button its own cell.
		typeToolkitIconGroup.setLayout(new GridLayout(3, true));
		typeToolkitIconGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));


		// Define the radio button for named pipe
		pipeButton = new Button(typeToolkitIconGroup, SWT.RADIO);
		// Set the default font style for the options button
		pipeButton.setFont(parent.getFont());
		pipeButton.setText("pipe");
		pipeButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// Only the radio whose letter matches fileType starts checked. With the default "c", that
		// is character.
		pipeButton.setSelection(fileType.equals("p"));
		pipeButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				// SWT sends a selection event to both the button losing the selection and the one
				// gaining it. Only the selected one may write fileType.
				if (pipeButton.getSelection()) {
					fileType = "p";
				}
				// Pipes take no major or minor number, so the fields are disabled while pipe is
				// chosen.
				majorText.setEnabled(!pipeButton.getSelection());
				minorText.setEnabled(!pipeButton.getSelection());
				updateDialog();
			}
		});


		// Define the radio button for block
		blockButton = new Button(typeToolkitIconGroup, SWT.RADIO);
		// Set the default font style for the options button
		blockButton.setFont(parent.getFont());
		blockButton.setText("block");
		blockButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		blockButton.setSelection(fileType.equals("b"));
		blockButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				if (blockButton.getSelection()) {
					fileType = "b";
				}
				// Block and character nodes need device numbers, so selecting either enables the
				// fields.
				majorText.setEnabled(!pipeButton.getSelection());
				minorText.setEnabled(!pipeButton.getSelection());
				updateDialog();
			}
		});

		// Define the radio button for character
		charButton = new Button(typeToolkitIconGroup, SWT.RADIO);
		// Set the default font style for the options button
		charButton.setFont(parent.getFont());
		charButton.setText("character");
		charButton.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		charButton.setSelection(fileType.equals("c"));
		charButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				if (charButton.getSelection()) {
					fileType = "c";
				}
				majorText.setEnabled(!pipeButton.getSelection());
				minorText.setEnabled(!pipeButton.getSelection());
				updateDialog();
			}
		});

	}


	private void createMajorMinorComposite(Composite parent) {
		// Create the label for the major/minor fields
		Label majorLabel = new Label(parent, SWT.LEFT);
		majorLabel.setText("Major/Minor:");

		// Text box for the major number
		majorText = new Text(parent, SWT.SINGLE | SWT.BORDER);

		// Grab the rest of the column for the text box
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		majorText.setLayoutData(gridData);
		// Set before the listeners are attached, so the initial "0" skips both the digit filter
		// and validation.
		majorText.setText(major);

		// Handles pressed key
		majorText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				major = majorText.getText();
				updateDialog();
			}
		});

		// Only digits are accepted
		majorText.addVerifyListener(new VerifyListener() {

			// Rejects any insertion containing a non-digit, including a paste. A deletion has
			// empty text, so the loop does not run and it is allowed. An empty field is left for
			// updateDialog to report. Size is not limited, so "99999999" is accepted.
			public void verifyText(VerifyEvent e) {
				boolean doit = true;
				for (int index = 0; index < e.text.length(); index++) {
					if ("0123456789".indexOf(e.text.charAt(index)) == -1) {
						doit = false;
						break;
					}
				}
				e.doit = doit;
			}

		});


		minorText = new Text(parent, SWT.SINGLE | SWT.BORDER);

		// Grab the rest of the column for the text box
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		minorText.setLayoutData(gridData);
		minorText.setText(minor);

		// Handles pressed key
		minorText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				minor = minorText.getText();				
				updateDialog();
			}
		});

		// Only digits are accepted
		minorText.addVerifyListener(new VerifyListener() {

			// Same digit-only rule as the major field.
			public void verifyText(VerifyEvent e) {
				boolean doit = true;
				for (int index = 0; index < e.text.length(); index++) {
					if ("0123456789".indexOf(e.text.charAt(index)) == -1) {
						doit = false;
						break;
					}
				}
				e.doit = doit;
			}
		});

	}



	/**
	 * Validates the input and updates the error message and the OK button.
	 */
	protected void updateDialog() {

		// Checks run in order and the first one that fails sets the message and disables OK.
		if (resourceName.equals(null) || resourceName.equals("")) {
			setErrorMessage("Enter the device node name");
			enableButton(0, false);
		} else {
			File resource = new File(pathRootfs + resourceName);
			if (resource.exists()) {
				setErrorMessage("The resource " + resourceName + " already exists");
				enableButton(0, false);
			} else if (!resource.getParentFile().exists()) {
				setErrorMessage("The resource " + resourceName + " parent does not exist");
				enableButton(0, false);
			} else {
				// The major and minor numbers are required only for block and character nodes. A
				// pipe passes with them empty.
				if ((fileType.equals("b") || fileType.equals("c")) &&
						(major.equals(null) ||
								minor.equals(null) ||
								major.equals("") ||
								minor.equals("")))
				{
					setErrorMessage("Enter the major/minor device number");
					enableButton(0, false);
				} else {
					setErrorMessage(null);
					enableButton(0, true);
				}
			}
		}
	}





	/**
	 * Method called when the OK button is pressed.
	 */
	protected void handleCreateNod() {

		// String with the format of the executable command to show an user if needed
		String command = "mknod -m " + getOwnerPermissions() + getGroupPermissions() +
		getOtherPermissions() + " " + pathRootfs + resourceName + " " + fileType;
		// Array of strings for the executable command for creating the device node
		String[] cmd;
		// For b and c, mknod expects the major and minor after the type. A pipe takes neither.
		if (fileType.equals("b") || fileType.equals("c")) {
			command += " " + major + " " + minor;
			// The -m mode joins the owner, group and other parts in that order. If each is one
			// octal digit, 6, 4 and 4 give "644" (joined as text, not added).
			cmd = new String[] { "mknod", "-m", "" + getOwnerPermissions() + getGroupPermissions() + getOtherPermissions(), pathRootfs + resourceName, fileType, major, minor };
		} else {
			cmd = new String[] { "mknod", "-m", "" + getOwnerPermissions() + getGroupPermissions() + getOtherPermissions(), pathRootfs + resourceName, fileType };
		}

		// A failure to start or wait is shown and logged. A non-zero exit shows stderr. In every
		// case the dialog closes afterwards.
		try {
			// The array is passed with no shell, so each element reaches mknod as one argument.
			Process process = Runtime.getRuntime().exec(cmd);

			// Wait for the process to be complete
			if (process.waitFor() != 0) {
				// Obtain full error message
				InputStream err = process.getErrorStream();
				String errMsg = "";
				int c;
				while ((c = err.read()) > -1)
					errMsg += (char)c;
				MessageDialog.openError(getShell(), "Error",
						"Error during the creation of the device node " + resourceName +
						". Cause:\n\n"+errMsg+"\n\nAdd mknod command to sudoers file.");
			}
		} catch (IOException e) {
			String message = "Error during the creation of the resource " + pathRootfs + resourceName;
			MessageDialog.openError(getShell(), "Error", message);
			LxUiPlugin.logError(message, e);
		} catch (InterruptedException e) {
			String message = "Error during the creation of the resource " + pathRootfs + resourceName;
			MessageDialog.openError(getShell(), "Error", message);
			LxUiPlugin.logError(message, e);
		}
		// Close the dialog
		close();
	}

	/**
	 * The <code>getDialogSettingsSectionName()</code> method has been overridden to return the
	 * static section name which contains the basic settings for this dialog.
	 */
	@Override
	protected String getDialogSettingsSectionName() {
		return "com.pelviza.lxnetes.ui.NOD_SETTINGS_DIALOG_SECTION";
	}

	/**
	 * This dialog shows no banner image.
	 */
	@Override
	protected Image getBannerImage() {
		return null;
	}



}
