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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that allows creating Links (symbolic or hard links) in rootfs folder.
 */
public class LinkSettingsDialog extends SettingsDialog {

	/** Dialog WIDTH */
	public static final int WIDTH = 30 * screenSize.width / 100;
	/** Dialog HEIGHT */
	public static final int HEIGHT = 30 * screenSize.height / 100;
	/** Dialog WIDTH minimum */
	public static final int MINIMUM_WIDTH = 385;
	/** Dialog HEIGHT minimum */
	public static final int MINIMUM_HEIGHT = 300;

	/** Text box for the link destination */
	private Text textLink;

	/** String with the destination */
	private String link = "";
	/** Boolean for symbolic/hard link */
	private boolean symbolic = true;

	private String pathRootfs;

	/**
	 * Constructor of the dialog.
	 * 
	 * By default, the symbolic field is enabled.
	 * 
	 * @param parentShell
	 * @param title
	 * @param titleMessage
	 * @param message
	 * @param dialogImageType
	 * @param directory
	 */
	public LinkSettingsDialog(Shell parentShell, String title,
			String titleMessage, String message, int dialogImageType,
			String directory) {
		super(parentShell, title, titleMessage, message, dialogImageType);

		if (!(directory == null || directory.equals(""))) {
			// Splits the path at the end of "build/rootfs". For
			// "/home/u/prj/build/rootfs/etc/init.d", pathRootfs is "/home/u/prj/build/rootfs" and
			// resourceName is "/etc/init.d".
			resourceName = directory.substring((directory.indexOf("build/rootfs") + "build/rootfs".length()), directory.length());
			pathRootfs = directory.substring(0, directory.indexOf("build/rootfs") + "build/rootfs".length()) ;
		} else {
			resourceName = "";
			// With no directory, the name starts empty, so validation asks for a link name before
			// OK can be used.
			pathRootfs = LxnetesPlugin.completePath(directory);
		}
		// Binds the context help for this dialog to the parent shell.
		LxUiPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parentShell, "com.pelviza.lxnetes.ui.symbolic_link_dialog");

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
		gridLayout.marginHeight = convertVerticalDLUsToPixels(7);
		gridLayout.marginWidth = convertHorizontalDLUsToPixels(7);
		gridLayout.verticalSpacing = convertVerticalDLUsToPixels(4);
		gridLayout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		informationArea.setLayout(gridLayout);
		// Set the layout to the information area
		informationArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create the Name Area
		createNameComposite(informationArea, "Link name:", resourceName);

		createDestinationComposite(informationArea);

		createSymbolicLinkComposite(informationArea);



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

		// Create the OK button to create the link
		createButton(parent, 0, IDialogConstants.OK_LABEL, false);

		// Create the Cancel button to cancel the dialog
		createButton(parent, 1, IDialogConstants.CANCEL_LABEL, true);
	}

	/**
	 * Define the behavior for button pressed for this dialog.
	 */
	protected void buttonPressed(int buttonId) {
		// Ids 0 and 1 match the buttons created in createButtonsForButtonBar. OK goes to
		// handleCreateLink, which closes the dialog itself.
		if (buttonId == 0) {
			handleCreateLink();
		} else if (buttonId == 1) {
			super.cancelPressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Wraps the inherited permission controls in a row spanning all three grid columns. The zero
	 * side margin keeps them aligned with the other rows.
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
	 * Method for create the link destination composite
	 * 
	 * @param parent the container
	 */
	private void createDestinationComposite(Composite parent) {
		// Create the label for the link to
		Label linkLabel = new Label(parent, SWT.LEFT);
		linkLabel.setText("Link to:");
		// Set the default font style for the label
		linkLabel.setFont(parent.getFont());

		// Text for the link destination
		textLink = new Text(parent, SWT.SINGLE | SWT.BORDER);
		// Set the default font style for the text box
		textLink.setFont(parent.getFont());

		// Grab the whole rest of the line for the text box
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		// The label takes one column and the text the other two, filling the three-column grid.
		gridData.horizontalSpan = 2;
		textLink.setLayoutData(gridData);

		// Handles pressed key
		textLink.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Every edit copies the text into link and revalidates, so the OK state always
				// reflects the current input.
				link = textLink.getText();
				updateDialog();
			}
		});

	}

	/**
	 * Method for create the symbolic link option composite
	 * 
	 * @param parent the container
	 */
	private void createSymbolicLinkComposite(Composite parent) {
		Composite permissionComposite = new Composite(parent, SWT.NONE);		
		permissionComposite.setFont(parent.getFont());
		permissionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		// Set the layout to the composite
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		permissionComposite.setLayout(gridLayout);

		// By default it is a symbolic link
		final Button symbolicButton = createCheckButton(permissionComposite, "Symbolic link");
		symbolicButton.setSelection(symbolic);

		symbolicButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Flips the flag rather than reading the checkbox. This relies on the flag and the
				// checkbox starting equal, which line 204 sets up.
				symbolic = !symbolic;
				updateDialog();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}

	/**
	 * Validates the input and updates the error message and the OK button.
	 */
	protected void updateDialog() {

		// The checks run in order and the first one that fails sets the message and disables OK.
		// Only when all pass is the error cleared.
		if (resourceName.equals(null) || resourceName.equals("")) {
			setErrorMessage("Enter the link name");
			enableButton(0, false);
		} else {
			// The path is joined without a separator, so resourceName must carry its own leading
			// slash, as the constructor split gives it.
			File resource = new File(pathRootfs + resourceName);
			if (resource.exists()) {
				setErrorMessage("The link " + resourceName + " already exists");
				enableButton(0, false);
			} else if (!resource.getParentFile().exists()) {
				setErrorMessage("The link " + resourceName + " parent does not exist");
				enableButton(0, false);
			} else {
				if (link.equals("")) {
					setErrorMessage("Enter the destination file");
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
	 * 
	 * Create the symbolic (-s) link in the componentName if symbolic link selected.
	 * Create the hard link in the componentName if symbolic link not selected.
	 */
	protected void handleCreateLink() {

		// Any failure to start or wait for the process is shown and logged. The dialog still
		// closes afterwards, so the user never gets back to the entered values.
		try {
			String[] cmd;
			// String with the format of the executable command to show an user if needed
			String command = "ln -f ";
			if(symbolic) {
				// The arguments are passed straight to the process with no shell, so a path with
				// spaces stays a single argument. -f replaces an existing entry at the target
				// path.
				cmd = new String[] { "ln", "-f", "-s", link, pathRootfs + resourceName };
				command += "-s " + link + " " + pathRootfs + resourceName;
			} else {
				// Without -s the link is a hard link to the given destination.
				cmd = new String[] { "ln", "-f", link, pathRootfs + resourceName };
				command += link + " " + pathRootfs + resourceName;
			}
			Process process;

			process = Runtime.getRuntime().exec(cmd);
			// Wait for the process to be complete
			if (process.waitFor() != 0) {
				// Obtain full error message
				InputStream err = process.getErrorStream();
				String errMsg = "";
				int c;
				// Stderr is read only after the process has exited. The loop ends when read
				// returns -1 at end of stream.
				while ((c = err.read()) > -1)
					errMsg += (char)c;
				// A non-zero exit status gets its own message, and the dialog still closes below.
				MessageDialog.openError(getShell(), "Error",
						"Error during the creation of the symbolic link " + resourceName +
						". Cause:\n\n"+errMsg);

			}

		} catch (IOException e) {
			String message = "Error during the creation of the symbolic link " + pathRootfs + resourceName;
			MessageDialog.openError(getShell(), "Error", message);
			LxUiPlugin.logError(message, e);
		} catch (InterruptedException e) {
			String message = "Error during the creation of the symbolic link " + pathRootfs + resourceName;
			MessageDialog.openError(getShell(), "Error", message);
			LxUiPlugin.logError(message, e);
		}
		// Close the dialog
		close();
	}

	/**
	 * The <code>getDialogSettingsSectionName()</code> method has been overriden to return the
	 * static section name which contains the basic settings for this dialog.
	 */
	@Override
	protected String getDialogSettingsSectionName() {
		return "com.pelviza.lxnetes.ui.LINK_SETTINGS_DIALOG_SECTION";
	}

	/**
	 * This dialog shows no banner image.
	 */
	protected Image getBannerImage() {
		return null;
	}



}
