package com.pelviza.lxnetes.ui.dialogs;

import com.pelviza.lxnetes.ui.PermissionsPanel;
import com.pelviza.workbench.ui.Dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract settings dialog.
 *
 */
public abstract class SettingsDialog extends Dialog {
	
	// Constants.
	protected static final String ROOTFS_DIR_PATH = "build/rootfs";
	
	// Variables.
	protected String resourceName;
	/**
	 * The owner and group IDs start as "0" and are what the text fields show first. They hold raw
	 * field text and are never checked to be numeric.
	 */
	protected String ownerID = "0";
	protected String groupID = "0";
	
	protected Text textName;
	protected Text textOwnerID;
	protected Text textGroupID;
	
	protected PermissionsPanel panel;
	
	
	/**
	 * Class constructor.
	 * 
	 * @param shell The parent shell.
	 * @param shellTitle The title of the dialog's shell.
	 * @param title The title of the dialog.
	 * @param message The text to be shown in the dialog.
	 * @param imageCode The image code of the dialog.
	 */
	public SettingsDialog(Shell shell, String shellTitle, String title, String message, int imageCode) {
		super(shell, shellTitle, title, message, imageCode);
	}
	
	/**
	 * The shell is sized from dialogWidth/dialogHeight; the initial size only feeds the location.
	 * updateDialog runs after all widgets exist.
	 */
	protected void initializeBounds() {
		Point initialSize = getInitialSize();
		Point initialLocation = getInitialLocation(initialSize);
		getShell().setBounds(getConstrainedShellBounds(new Rectangle(initialLocation.x, initialLocation.y, dialogWidth, dialogHeight)));
		// Update dialog.
		updateDialog();
	}
	
	/**
	 * Creates the resource name components.
	 * 
	 * @param parent The parent composite.
	 * @param name The text of the resource name label.
	 * @param resource The initial resource name.
	 */
	protected void createNameComposite(Composite parent, String name, String resource) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(name);
		label.setFont(parent.getFont());
		
		textName = new Text(parent, SWT.BORDER | SWT.SINGLE);
		textName.setFont(parent.getFont());
		textName.setText(resource);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		// Spans two columns, matching the owner and group fields that share one row after their
		// label.
		gridData.horizontalSpan = 2;
		textName.setLayoutData(gridData);
		// The listener is added after setText, so the initial resource does not set resourceName
		// or call updateDialog.
		textName.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				resourceName = textName.getText();
				// resourceName always starts with "/", so clearing the field gives "/".
				if (!resourceName.startsWith("/"))
					resourceName = "/" + resourceName;
				updateDialog();
			}
		});
	}
	
	/**
	 * Creates the owner/group components.
	 * 
	 * @param parent The parent composite.
	 */
	protected void createOwnerComposite(Composite parent) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText("Owner/Group (IDs):");
		
		textOwnerID = new Text(parent, SWT.SINGLE | SWT.BORDER); 
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		textOwnerID.setLayoutData(gridData);
		textOwnerID.setText(ownerID);
		// Added after setText, so ownerID only changes on user edits.
		textOwnerID.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				ownerID = textOwnerID.getText();
				updateDialog();
			}
		});
		
		textGroupID = new Text(parent, SWT.SINGLE | SWT.BORDER); 
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		textGroupID.setLayoutData(gridData);
		textGroupID.setText(groupID);
		textGroupID.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				groupID = textGroupID.getText();
				updateDialog();
			}
		});
	}
	
	/**
	 * Creates the permissions components.
	 * 
	 * @param parent The parent composite.
	 */
	protected void createPermissionsComposite(Composite parent) {
		// panel is null until this runs, so the permission getters below require it first.
		panel = new PermissionsPanel();
		panel.createContents(parent);
		//Perform the update on the permissions panel with the default fields.
		panel.updatePermissionsPanel(true);
	}

	/**
	 * Gets the owner permissions
	 * @return The owner permissions
	 */
	protected int getOwnerPermissions(){
		return panel.getOwnerPermissions();
	}
	
	/**
	 * Gets the group permissions
	 * @return The group permissions
	 */
	protected int getGroupPermissions(){
		return panel.getGroupPermissions();
	}
	
	/**
	 * Gets the other permissions
	 * @return The other permissions
	 */
	protected int getOtherPermissions(){
		return panel.getOtherPermissions();
	}
	
	/**
	 * Updates the dialog with the fields details.
	 */
	protected abstract void updateDialog();
	
}
