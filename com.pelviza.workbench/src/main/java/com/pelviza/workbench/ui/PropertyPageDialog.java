/*
 * Wraps one AbstractDialogPropertyPage in a dialog and acts as its IPreferencePageContainer. The
 * title, message, banner image, settings section name and preference store all come from the page.
 * The page draws its controls into a one-column composite that fills the dialog. refreshStatus
 * copies the page's validity into the message area and the OK button's enabled state, and OK or
 * Cancel tell the page first, before the dialog ends.
 */
package com.pelviza.workbench.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the dialog to popup for any property page.
 *
 */
public class PropertyPageDialog extends Dialog implements IPreferencePageContainer {	

	protected AbstractDialogPropertyPage propertyPage;

	/**
	 * Creates a property page dialog.
	 *
	 * @param parentShell  Parent shell
	 * @param propertyPage The property page
	 */
	public PropertyPageDialog(Shell parentShell, AbstractDialogPropertyPage propertyPage) {
		super(parentShell, propertyPage.getShellTitle(), propertyPage.getTitle(), propertyPage.getMessage(), IMessageProvider.NONE);
		// The page gets this dialog as its container, which routes the page's container calls to
		// updateButtons, updateMessage, updateTitle and getPreferenceStore.
		propertyPage.setContainer(this);
		this.propertyPage = propertyPage;
	}

	@Override
	protected void addContent(Composite dialogComp) {
		  // Create topComp
		  Composite topComp = new Composite(dialogComp, SWT.NONE);
		  // Filling and grabbing space in both directions lets the page area grow with the dialog.
		  topComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		  topComp.setLayout(new GridLayout(1, false));

		  setTitle(propertyPage.getTitle());
		  setMessage(propertyPage.getMessage());

		  // Added created property page to the panel
		  propertyPage.createControl(topComp);	
		  
		  refreshStatus();
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// Repeats the status refresh after the superclass has built the contents; updateButtons
		// skips the OK button while getButton returns null.
		refreshStatus();
		return control;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void initializeContent() {
		// Do nothing.
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Any id other than OK or Cancel keeps the superclass handling.
		if (buttonId == IDialogConstants.OK_ID)
			handleOKPressed();
		else if (buttonId == IDialogConstants.CANCEL_ID)
			handleCancelPressed();
		else
			super.buttonPressed(buttonId);
	}	
	
	protected void handleCancelPressed() {
	    propertyPage.performCancel();
	    cancelPressed();
	}

	protected void handleOKPressed() {
	    propertyPage.performOk();
	    close();
	}
	
	@Override
	protected String getDialogSettingsSectionName() {
		return propertyPage.getSettingsSectionName();
	}
	
	@Override
	protected Image getBannerImage() {
		return propertyPage.getImage();
	}
	
	protected void refreshStatus() {
		updateMessage();
		updateButtons();
	}

	/**
	 * Update the status of the OK button in the panel.
	 */
	public void updateButtons() {
		if (getButton(IDialogConstants.OK_ID) != null)
			getButton(IDialogConstants.OK_ID).setEnabled(propertyPage.isValid());
	}	
	
	/**
	 * Update the message in the panel.
	*/
	public void updateMessage() {
		// A valid page shows its message and clears any error. An invalid page with no error text
		// shows its message at INFORMATION level. Otherwise the page's error text is shown.
		if (propertyPage.isValid()) {
			setMessage(propertyPage.getMessage());
			setErrorMessage(null);
		} else {
			if (propertyPage.getErrorMessage() == null)
				setMessage(propertyPage.getMessage(), IMessageProvider.INFORMATION);
			else
				setErrorMessage(propertyPage.getErrorMessage());
		}
	}
	
	/**
	 * Update the title in the page.
	 */	
	public void updateTitle() {
		setTitle(propertyPage.getTitle());
		setMessage(propertyPage.getMessage());
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		return propertyPage.getPreferenceStore();
	}
	
}
