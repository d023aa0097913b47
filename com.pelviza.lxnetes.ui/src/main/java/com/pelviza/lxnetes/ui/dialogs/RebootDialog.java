package com.pelviza.lxnetes.ui.dialogs;

import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.workbench.ui.Dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to confirm rebooting the board
 */
public class RebootDialog extends Dialog {
	
	/** Dialog WIDTH */
	public static final int WIDTH = 40 * screenSize.width / 100;
	/** Dialog HEIGHT */
	public static final int HEIGHT = 27 * screenSize.height / 100;
	/** Dialog WIDTH minimum */
	public static final int MINIMUM_WIDTH = 512;
	/** Dialog HEIGHT minimum */
	public static final int MINIMUM_HEIGHT = 277;
	/** Constant that stores the Ok button id. */
	protected static final int ID_OK_BUTTON = 0;
	/** Constant that stores the cancel button id. */
	protected static final int ID_CANCEL_BUTTON = 1;
	/** Whether to reboot without showing this prompt */
	public static boolean withoutPromp = false;
		
	/**
	 * Construct a <code>RebootDialog</code> with the specified
	 * title and message.
	 *  
	 * @param parentShell the parent shell
	 * @param title the dialog title
	 * @param titleMessage the dialog title message
	 * @param message the dialog message
	 * @param dialogImageType the dialog image type
	 */
	public RebootDialog(Shell parentShell, String title, String titleMessage, String message,int dialogImageType) {
				
		super(parentShell, title, titleMessage, message,dialogImageType);
		
				
		LxUiPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parentShell, "com.pelviza.lxnetes.ui.reboot_dialog");
		
	}		
		
	/**
	 * Method to define the dialog controls.
	 */
	protected void addContent(Composite composite) {

		// The banner is set as the title image each time the contents are built.
		setTitleImage(getBannerImage());
			
		// Container for the check button
		Composite nameArea = new Composite(composite, SWT.NONE);
		GridLayout nameAreaLayout = new GridLayout(1, false);
		nameArea.setLayout(nameAreaLayout);
		
		// END alignment with vertical grab pushes the checkbox to the bottom of the area.
		nameArea.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true));
	
		
		final Button checkButton = createCheckButton(nameArea, "Always reboot without this prompt");

		
		checkButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e){
				// Written to a static field, so the choice is shared by all instances and outlives
				// this dialog.
				withoutPromp = checkButton.getSelection();	
			}
		});
		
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
		
		// Create the OK button to confirm the reboot
		createButton(parent, ID_OK_BUTTON, IDialogConstants.OK_LABEL, false);
		
		// Create the Cancel button to cancel the dialog
		createButton(parent, ID_CANCEL_BUTTON, IDialogConstants.CANCEL_LABEL, true);	
		
		
	}
	
	/**
	 * Define the behavior for button pressed for this dialog.
	 */
	protected void buttonPressed(int buttonId) {
		
		
		// Cancelling discards the "without prompt" choice
		if (buttonId == ID_CANCEL_BUTTON) {			
			// Cancel discards a checked box, so "without prompt" is kept only when the dialog is
			// confirmed.
			withoutPromp = false;
		} 
		
		// Every button, including Cancel, then gets the base handling.
		super.buttonPressed(buttonId);
		
	}

	/**
	 * The <code>getDialogSettingsSectionName()</code> method has been overridden to return the
	 * static section name which contains the basic settings for this dialog.
	 */
	@Override
	protected String getDialogSettingsSectionName() {
		return "com.pelviza.lxnetes.REBOOT_DIALOG_SECTION";
	}

	
	@Override
	protected Image getBannerImage() {
		// The image is created once and cached. Later calls return the same Image, or null if the
		// descriptor could not be found.
		if (fBannerImage == null) {
			ImageDescriptor descriptor = LxUiPlugin.getImageDescriptor("icons/full/wizban/reboot_wiz.gif");
			if (descriptor != null) {
				fBannerImage = descriptor.createImage();
			}
		}
		return fBannerImage;

	}
	
}
