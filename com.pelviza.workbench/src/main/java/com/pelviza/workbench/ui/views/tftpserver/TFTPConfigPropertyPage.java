package com.pelviza.workbench.ui.views.tftpserver;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.ui.AbstractDialogPropertyPage;
import com.pelviza.workbench.ui.PropertyPageDialog;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * This is the TFTP Server configuration panel.
 */
public class TFTPConfigPropertyPage extends AbstractDialogPropertyPage {

	/**
	 * The view whose directory this page edits; its site id also scopes the saved preference key.
	 */
	TFTPServerView view;
	
	/* Labels */
	protected Text tftpDirField;
	protected Button tftpDirBrowseButton;
		
	/* Properties */
	protected String tftpDirProperty;

	/**
	 * Creates the TFTP configuration page.
	 * 
	 * @param view TFTP server view.
	 */
	public TFTPConfigPropertyPage(TFTPServerView view) {
		this.view = view;
		setTitle("TFTP Server Configuration");
		setMessage("Select TFTP Server Directory containing files you want to serve");
		// The store is set in the constructor so getPreferenceStore works before createContents
		// calls initSavedValues.
		init();
	}
	
	/**
	 * Initializes the page. 
	 */
	public void init() {
		setPreferenceStore(WorkbenchPlugin.getDefault().getPreferenceStore());
	}
	
	/**
	 * Initializes the default parameters of the configuration.
	 */
	protected void initDefaults() {
		tftpDirProperty = "";
	}
	
	/**
	 * Load the saved parameters of the server view.
	 */
	protected void initSavedValues() {
		// Precedence: the stored preference for this view id, then the view's current directory,
		// then empty, which checkState rejects.
		if (getPreferenceStore().contains("com.pelviza.workbench.ui.views.tftpserver.TFTPServerView." + view.getViewSite().getId()))
			tftpDirProperty = getPreferenceStore().getString("com.pelviza.workbench.ui.views.tftpserver.TFTPServerView." + view.getViewSite().getId());
		else if (view.getDirectory() != null)
			tftpDirProperty = view.getDirectory().getAbsolutePath();
		else
			tftpDirProperty = "";
	}

	@Override
	protected Control createContents(Composite parent) {
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite entryTable = new Composite(parent, SWT.NONE);
		entryTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		// Three columns: label, text field and browse button.
		entryTable.setLayout(new GridLayout(3, false));
		applyDialogFont(entryTable);
		addTFTPDirectory(entryTable);
		
		// Values are loaded only after the text field exists, because loadPageValues writes into
		// it; that setText also fires the modify listener.
		initSavedValues();
		loadPageValues();		
		
		setValid(checkState());
		
		return entryTable;		
	}
	
	/**
	 * Adds the TFTP directory panel.
	 */
	protected void addTFTPDirectory(Composite entryTable) {
		createLabel(entryTable, "TFTP Server Directory:");
		tftpDirField = createTextField(entryTable, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
		tftpDirField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Blank text clears tftpDirProperty. Other text is trimmed
				// and made absolute against the working directory, e.g. "files" becomes <working
				// dir>/files.
				if (tftpDirField.getText() != null &&
					tftpDirField.getText().trim().length() > 0)
					tftpDirProperty = new File(tftpDirField.getText().trim()).getAbsolutePath();
				else
					tftpDirProperty = "";
				setValid(checkState());
			}
		});
		
		tftpDirBrowseButton = createBrowseButton(entryTable, "Select the TFTP Server Directory", tftpDirField);
	}
	
	/**
	 * Called to perform apply operation.
	 */
	@Override
	protected void performApply() {
		// Check if we have changes and save only if values changed.
		boolean changed = false;
		// The comparison is case-sensitive, so a path that differs from the view's only in letter case
		// is applied and stored.
		if (view.getDirectory() == null) changed = true;
		else changed = !tftpDirProperty.equals(view.getDirectory().getAbsolutePath());
		
		if (changed) {
			// Set new directory.
			view.setDirectory(new File(tftpDirProperty));
			
			// Store current value.
			getPreferenceStore().setValue("com.pelviza.workbench.ui.views.tftpserver.TFTPServerView." + view.getViewSite().getId(), tftpDirProperty);
		}		
	}

	@Override
	public String getSettingsSectionName() {
		return "com.pelviza.workbench.TFTP_SERVER_DIALOG_SECTION";
	}
	
	@Override
	public String getShellTitle() {
		return "TFTP Server Configuration";
	}

	@Override
	public int getHeigh() {
		// 25% of the screen height in integer arithmetic, multiplying before dividing, e.g. 1080
		// gives 270.
		return 25 * PropertyPageDialog.screenSize.height / 100;
	}

	@Override
	public int getWidth() {
		// 35% of the screen width, e.g. 1920 gives 672.
		return 35 * PropertyPageDialog.screenSize.width / 100;
	}
	
	@Override
	protected void loadPageValues() {
		tftpDirField.setText(tftpDirProperty);
	}
	
	@Override
	public boolean checkState() {
		// Check TFTP directory.
		if (tftpDirProperty.length() < 1) {
			// Checks run in order: empty, missing, then not a directory. Each sets the error text
			// the dialog shows, and success clears it.
			setErrorMessage("Select a directory containing files you want to serve.");
			return false;
		}
		// Check if the directory exists.
		File tftpDir = new File(tftpDirProperty);
		if (!tftpDir.exists()) {
			setErrorMessage("Select a directory containing files you want to serve. " +
					"Directory does not exist.");
			return false;
		}
		// Check if valid file.
		if (!tftpDir.isDirectory()) {
			setErrorMessage("Select a directory containing files you want to serve.");
			return false;
		}
		
		setErrorMessage(null);
		return true;
	}

	
}
