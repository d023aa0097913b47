package com.pelviza.workbench.remoteConfiguration.ui;

import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;
import com.pelviza.workbench.remoteConfiguration.internal.ui.SWTUtil;
import com.pelviza.workbench.remoteConfiguration.internal.ui.remoteConfigurations.RemoteTargetsConfigurationDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A tab of the Device Manager dialog, editing some attributes of the configurations of one type.
 * The dialog creates the control, initializes it from the selected configuration, applies it to
 * a working copy and asks whether it is valid; the tab calls updateRemoteConfigurationDialog
 * whenever the user changes something.
 */
public abstract class AbstractRemoteConfigurationTab {

	private Control control;
	private String errorMessage;
	private String message;
	private RemoteTargetsConfigurationDialog dialog;

	public abstract void createControl(Composite parent);

	/** Gives a new configuration the tab's default attributes. */
	public abstract void setDefaults(IRemoteConfigurationWorkingCopy configuration);

	public abstract void initializeFrom(IRemoteConfiguration configuration);

	public abstract void performApply(IRemoteConfigurationWorkingCopy configuration, boolean applyPressed);

	public abstract String getName();

	public abstract boolean isValid(IRemoteConfiguration configuration);

	public Image getImage() {
		return null;
	}

	public Control getControl() {
		return control;
	}

	protected void setControl(Control control) {
		this.control = control;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	protected void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getMessage() {
		return message;
	}

	protected void setMessage(String message) {
		this.message = message;
	}

	public void setRemoteConfigurationDialog(RemoteTargetsConfigurationDialog dialog) {
		this.dialog = dialog;
	}

	/** Tells the dialog that the user changed the tab. */
	protected void updateRemoteConfigurationDialog() {
		if (dialog != null)
			dialog.tabChanged();
	}

	protected Label createLabel(Composite parent, String text) {
		return SWTUtil.createLabel(parent, text);
	}

	protected Text createTextField(Composite parent) {
		return SWTUtil.createTextField(parent);
	}

	protected Combo createCombo(Composite parent, int style) {
		Combo combo = new Combo(parent, style);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setFont(parent.getFont());
		return combo;
	}

	protected Button createRadioButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		button.setFont(parent.getFont());
		return button;
	}

	/** A "Browse..." button that puts the folder chosen in a dialog with the title into the field. */
	protected Button createBrowseButton(Composite parent, final String title, final Text field) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText("Browse..."); //$NON-NLS-1$
		button.setFont(parent.getFont());
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(field.getShell());
				directoryDialog.setText(title);
				directoryDialog.setFilterPath(field.getText());
				String folder = directoryDialog.open();
				if (folder != null)
					field.setText(folder);
			}
		});
		return button;
	}

	/** A field for a TCP port, spanning colSpan columns. */
	protected Text createPortField(Composite parent, int colSpan) {
		Text text = createSpanningField(parent, colSpan);
		text.setTextLimit(5);
		return text;
	}

	/** A field for a timeout in seconds between min and max, spanning colSpan columns. */
	protected Text createTimeoutField(Composite parent, int colSpan, int min, int max) {
		Text text = createSpanningField(parent, colSpan);
		text.setTextLimit(String.valueOf(max).length());
		text.setToolTipText(min + " - " + max + " seconds"); //$NON-NLS-1$ //$NON-NLS-2$
		return text;
	}

	protected void createVerticalSpacer(Composite parent, int colSpan) {
		Label label = new Label(parent, SWT.NONE);
		GridData data = new GridData();
		data.horizontalSpan = colSpan;
		label.setLayoutData(data);
	}

	private Text createSpanningField(Composite parent, int colSpan) {
		Text text = createTextField(parent);
		((GridData) text.getLayoutData()).horizontalSpan = colSpan;
		return text;
	}
}
