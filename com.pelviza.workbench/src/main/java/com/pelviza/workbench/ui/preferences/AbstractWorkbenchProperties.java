/*
 * Base property page with a fixed order of steps for defaults and OK, plus static and instance
 * helpers that build SWT widgets with grid layout data. Subclasses supply initDefaults,
 * initSavedValues, loadPageValues and checkState. performDefaults runs the defaults, copies them
 * into the widgets, then recomputes validity before the superclass handling. performOk applies
 * before finishing. The directory browse listener writes the chosen path into a text field and
 * reruns checkState, while the file browse listener only writes the path.
 */
package com.pelviza.workbench.ui.preferences;

import com.pelviza.workbench.WorkbenchPlugin;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractWorkbenchProperties extends PropertyPage {	

	
	/**
	 * Initializes the default values.
	 */
	protected abstract void initDefaults();
	
	/**
	 * Initializes the saved values for the page. 
	 */
	protected abstract void initSavedValues();
	
	/**
	 * Loads the saved values to the page.
	 */
	protected abstract void loadPageValues();
		
	
	/**
	 * Checks if the settings are ok. 
	 */
	public abstract boolean checkState();
	
	
	@Override
	protected void performDefaults() {
		// Order matters: defaults are set first, then loaded into the widgets, then validity is
		// taken from the refreshed values, so checkState never sees stale widget content.
		initDefaults();
		loadPageValues();
		setValid(checkState());
		super.performDefaults();
	}
	
	/**
	 * Performs the apply operation before completing.
	 */
	@Override
	public boolean performOk() {
		// performApply runs first, so OK stores what Apply would; the superclass result is
		// returned unchanged.
		performApply();		
		return super.performOk();
	}
	
	
	
	/**
	 * Creates a filler for spacing.
	 */
	protected static void createSpace(Composite parent) {
		// A one-column filler.
		createSpace(parent, 1);
	}
	
	/**
	 * Creates a filler for spacing.
	 */
	protected static void createSpace(Composite parent, int hspan) {
		// An empty label that takes hspan grid cells and grabs no extra space. For example, hspan
		// 2 in a three-column grid pads two cells.
		Label vfiller = new Label(parent, SWT.LEFT);
		GridData gridData = new GridData();
		gridData = new GridData();
		gridData.horizontalSpan = hspan;
		gridData.horizontalAlignment = GridData.BEGINNING;
		gridData.grabExcessHorizontalSpace = false;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.grabExcessVerticalSpace = false;
		vfiller.setLayoutData(gridData);
	}
	
	/**
	 * Creates a push button.
	 */
	protected Button createButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		setButtonLayoutData(button);
		return button;
	}
	
	/**
	 * Creates the directory browse button.
	 */
	protected Button createBrowseButton(Composite parent, String message, Text textField) {
		// In SWT the ampersand marks B as the keyboard mnemonic; the listener ties the button to
		// textField.
		Button button = createButton(parent, "&Browse ...");
		button.addSelectionListener(new BrowseButtonListener(message, textField));
		setButtonLayoutData(button);
		return button;
	}
	
	/**
	 * Creates the file browse button.
	 */
	protected Button createFileBrowseButton(Composite parent, String message, Text textField) {
		Button button = createButton(parent, "&Browse ...");
		// Same button as the directory variant, but it opens a file chooser instead.
		button.addSelectionListener(new BrowseFileButtonListener(message, textField));
		setButtonLayoutData(button);
		return button;
	}
	
	/**
	 * Creates a check button.
	 */
	protected static Button createCheckButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.CHECK | SWT.LEFT);
		button.setText(label);
		return button;
	}
	
	/**
	 * Creates a radio button.
	 */
	protected static Button createRadioButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.RADIO | SWT.LEFT);
		button.setText(label);
		return button;
	}
	
	/**
	 * Creates a combo box.
	 */
	protected static Combo createCombo(Composite parent, int style) {
		Combo combo = new Combo(parent, style);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// The width hint gives a preferred width of 200, while FILL_HORIZONTAL with
		// grabExcessHorizontalSpace lets the combo widen with its column.
		data.widthHint = 200;
		data.grabExcessHorizontalSpace = true;
		combo.setLayoutData(data);
		return combo;
	}
	
	/**
	 * Creates a text field.
	 */
	protected static Text createTextField(Composite parent) {
		// Default style: bordered, left-aligned, single-line.
		return createTextField(parent, SWT.BORDER | SWT.LEFT | SWT.SINGLE);
	}
	
	/**
	 * Creates a text field.
	 */
	protected static Text createTextField(Composite parent, int style) {
		Text text = new Text(parent, style);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		data.grabExcessHorizontalSpace = true;
		text.setLayoutData(data);
		return text;
	}
	
	/**
	 * Creates a label.
	 */
	protected static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(text);
		GridData data = new GridData();
		data.horizontalSpan = 1;
		// The label fills its one cell horizontally.
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);
		return label;
	}
	
	// =========================================================================
	// HELPER CLASSES
	// =========================================================================
	
	protected class BrowseButtonListener implements SelectionListener {

		/**
		 * message is the chooser prompt; field is the text that receives the chosen path.
		 */
		private String message;
		private Text field;

		public BrowseButtonListener(String message, Text field) {
			this.message = message;
			this.field = field;
		}

		public void widgetSelected(SelectionEvent e) {
			// The chooser is parented on whichever shell is active and opens at the directory
			// currently typed in the field.
			DirectoryDialog dirDialog = new DirectoryDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
			dirDialog.setMessage(message);
			dirDialog.setFilterPath(field.getText());
			String path = dirDialog.open();
			
			// A null or empty result, as from cancelling, leaves the field unchanged.
			if (!(path == null || path.length() == 0)) {
				if (WorkbenchPlugin.isWindows()) {
				    // On Windows, use forward slashes instead of '\'
					String newPath = dirDialog.getFilterPath();	  
					field.setText(newPath.replace('\\', '/'));
				} else {
					field.setText(path);
				}
			}
			// Runs after every chooser close, including a cancel, so the page's valid flag is
			// recomputed from checkState each time.
			setValid(checkState());
        }

		public void widgetDefaultSelected(SelectionEvent e) { }
	}
	
	protected class BrowseFileButtonListener implements SelectionListener {

		private String message;
		private Text field;

		public BrowseFileButtonListener(String message, Text field) {
			this.message = message;
			this.field = field;
		}

		public void widgetSelected(SelectionEvent e) {
			FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
			fileDialog.setText(message);
			
			// The return value of open is ignored; the name and folder are read back from the
			// dialog afterwards.
			fileDialog.open();
			String filename = fileDialog.getFileName();			
			
			// An empty name, as after cancelling, leaves the field as it is.
			if (filename == null || filename.length() == 0)
				return;
		
			String path = fileDialog.getFilterPath();
			// Folder and name are joined with the platform separator, e.g. /home/u and a.bin give
			// /home/u/a.bin. No slash conversion or checkState call happens here.
			field.setText(path + File.separator + filename);
        }

		public void widgetDefaultSelected(SelectionEvent e) { }
	}

	
}
