/*
 * Builds the General tab's widgets, copies a configuration's telnet attributes into them and
 * writes them back. Every text edit calls updateRemoteConfigurationDialog; each button click first
 * calls updateEnablement and then does the same. initializeFrom fills the widgets and then sets
 * which fields are enabled. performApply writes them back, and isValid reports the first check
 * that fails. The defaults given in setDefaults are the same values initializeFrom falls back on
 * when an attribute is missing.
 */
package com.pelviza.lxnetes.internal.ui.lxnetesConfiguration;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.LxnetesUIImages;
import com.pelviza.lxnetes.internal.ILxHelpContextIds;
import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;
import com.pelviza.workbench.remoteConfiguration.internal.ui.Dialog;
import com.pelviza.workbench.remoteConfiguration.internal.ui.SWTUtil;
import com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * First tab of an LxNETES target configuration in the Device Manager: its name and how the
 * target is reached over telnet (IP address or host name, port, timeout, shell prompt, login and
 * password), the attributes LxnetesPlugin reads.
 */
public class LxNETESGeneralTab extends AbstractRemoteConfigurationTab {

	/**
	 * Each attribute key is this prefix plus its own name, so TIMEOUT is stored as
	 * "com.pelviza.workbench.remoteConfiguration.LxNETES.TIMEOUT".
	 */
	private static final String PREFIX = "com.pelviza.workbench.remoteConfiguration.LxNETES."; //$NON-NLS-1$
	public static final String IP_SELECTION = PREFIX + "IP_SELECTION"; //$NON-NLS-1$
	public static final String IP_ADDRESS = PREFIX + "IP_ADDRESS"; //$NON-NLS-1$
	public static final String HOST_NAME = PREFIX + "HOST_NAME"; //$NON-NLS-1$
	public static final String TELNET_PORT = PREFIX + "TELNET_PORT"; //$NON-NLS-1$
	public static final String TIMEOUT = PREFIX + "TIMEOUT"; //$NON-NLS-1$
	public static final String PROMPT = PREFIX + "PROMPT"; //$NON-NLS-1$
	public static final String REQUIRES_LOG_PASS = PREFIX + "REQUIRES_LOG_PASS"; //$NON-NLS-1$
	public static final String TELNET_LOGIN = PREFIX + "TELNET_LOGIN"; //$NON-NLS-1$
	public static final String TELNET_PASSWORD = PREFIX + "TELNET_PASSWORD"; //$NON-NLS-1$

	private Text nameField;
	private Button ipButton, hostButton, requiresLogPassButton;
	private Text ipField, hostField, portField, timeoutField, promptField, loginField, passwordField;

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setFont(parent.getFont());
		setControl(composite);
		ModifyListener modified = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateRemoteConfigurationDialog();
			}
		};
		// Enablement is updated before the dialog, so the dialog is told of the change once the
		// fields already match the new choice.
		SelectionAdapter selected = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
				updateRemoteConfigurationDialog();
			}
		};

		createLabel(composite, "Name:"); //$NON-NLS-1$
		nameField = field(composite, modified);

		Group target = group(composite, "Target"); //$NON-NLS-1$
		ipButton = createRadioButton(target, "IP address:"); //$NON-NLS-1$
		ipButton.addSelectionListener(selected);
		ipField = field(target, modified);
		hostButton = createRadioButton(target, "Host name:"); //$NON-NLS-1$
		hostButton.addSelectionListener(selected);
		hostField = field(target, modified);

		Group telnet = group(composite, "Telnet"); //$NON-NLS-1$
		createLabel(telnet, "Port:"); //$NON-NLS-1$
		portField = createPortField(telnet, 1);
		portField.addModifyListener(modified);
		createLabel(telnet, "Timeout (seconds):"); //$NON-NLS-1$
		timeoutField = createTimeoutField(telnet, 1, 1, 999);
		timeoutField.addModifyListener(modified);
		createLabel(telnet, "Prompt:"); //$NON-NLS-1$
		promptField = field(telnet, modified);
		requiresLogPassButton = SWTUtil.createCheckButton(telnet, "Requires login/password"); //$NON-NLS-1$
		// Spanning both columns of the two-column group puts the check box on a row of its own, so
		// the Login label starts the next row.
		requiresLogPassButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		requiresLogPassButton.addSelectionListener(selected);
		createLabel(telnet, "Login:"); //$NON-NLS-1$
		loginField = field(telnet, modified);
		createLabel(telnet, "Password:"); //$NON-NLS-1$
		passwordField = field(telnet, modified);
		passwordField.setEchoChar('*');
		// Called after every child exists, so the dialog font reaches all the labels and fields
		// built above.
		Dialog.applyDialogFont(composite);
		LxnetesPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(composite, ILxHelpContextIds.LX_GENERAL_TAB);
	}

	public void setDefaults(IRemoteConfigurationWorkingCopy configuration) {
		configuration.setAttribute(IP_SELECTION, true);
		configuration.setAttribute(TELNET_PORT, 23);
		configuration.setAttribute(TIMEOUT, 3);
		configuration.setAttribute(PROMPT, "/ #"); //$NON-NLS-1$
		configuration.setAttribute(REQUIRES_LOG_PASS, false);
	}

	public void initializeFrom(IRemoteConfiguration configuration) {
		try {
			nameField.setText(configuration.getName());
			// A configuration without this attribute uses the IP address; the two buttons are
			// always set opposite to each other.
			boolean useIP = configuration.getAttribute(IP_SELECTION, true);
			ipButton.setSelection(useIP);
			hostButton.setSelection(!useIP);
			ipField.setText(configuration.getAttribute(IP_ADDRESS, "")); //$NON-NLS-1$
			hostField.setText(configuration.getAttribute(HOST_NAME, "")); //$NON-NLS-1$
			portField.setText(String.valueOf(configuration.getAttribute(TELNET_PORT, 23)));
			timeoutField.setText(String.valueOf(configuration.getAttribute(TIMEOUT, 3)));
			promptField.setText(configuration.getAttribute(PROMPT, "/ #")); //$NON-NLS-1$
			requiresLogPassButton.setSelection(configuration.getAttribute(REQUIRES_LOG_PASS, false));
			loginField.setText(configuration.getAttribute(TELNET_LOGIN, "")); //$NON-NLS-1$
			passwordField.setText(configuration.getAttribute(TELNET_PASSWORD, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			// If an attribute cannot be read, the fields after it keep their earlier text, but
			// enablement is still updated below from whatever the buttons now show.
			RemoteConfigurationPlugin.log(null, e);
		}
		updateEnablement();
	}

	/** Port and timeout are stored only when they are numbers; isValid reports them otherwise. */
	public void performApply(IRemoteConfigurationWorkingCopy configuration, boolean applyPressed) {
		// Name, address and host are trimmed, but prompt, login and password are stored exactly as
		// typed.
		configuration.rename(nameField.getText().trim());
		configuration.setAttribute(IP_SELECTION, ipButton.getSelection());
		configuration.setAttribute(IP_ADDRESS, ipField.getText().trim());
		configuration.setAttribute(HOST_NAME, hostField.getText().trim());
		// At most nine digits always fit in an int, so parseInt cannot overflow here; text such as
		// "abc" or "" leaves the stored port unchanged.
		if (portField.getText().trim().matches("\\d{1,9}")) //$NON-NLS-1$
			configuration.setAttribute(TELNET_PORT, Integer.parseInt(portField.getText().trim()));
		if (timeoutField.getText().trim().matches("\\d{1,9}")) //$NON-NLS-1$
			configuration.setAttribute(TIMEOUT, Integer.parseInt(timeoutField.getText().trim()));
		// Kept untrimmed, so "/ # " keeps its trailing space, even though isValid only checks that
		// the trimmed prompt is not empty.
		configuration.setAttribute(PROMPT, promptField.getText());
		configuration.setAttribute(REQUIRES_LOG_PASS, requiresLogPassButton.getSelection());
		configuration.setAttribute(TELNET_LOGIN, loginField.getText());
		configuration.setAttribute(TELNET_PASSWORD, passwordField.getText());
	}

	public String getName() {
		return "General"; //$NON-NLS-1$
	}

	public Image getImage() {
		return LxnetesUIImages.getImage(LxnetesUIImages.IMG_VIEW_GENERAL_TAB);
	}

	public boolean isValid(IRemoteConfiguration configuration) {
		// Cleared first so an error from an earlier call does not linger; the else-if chain below
		// then sets only the first failing message, in this order.
		setErrorMessage(null);
		String name = nameField.getText().trim();
		if (name.length() == 0)
			setErrorMessage("Name required for remote configuration"); //$NON-NLS-1$
		else if (RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager().isNameUsed(name, configuration))
			setErrorMessage("A remote configuration named " + name + " already exists"); //$NON-NLS-1$ //$NON-NLS-2$
		else if (ipButton.getSelection() && !ipField.getText().trim().matches(WorkbenchPlugin.IP_FORMAT))
			setErrorMessage("Incorrect IP address"); //$NON-NLS-1$
		else if (hostButton.getSelection() && hostField.getText().trim().length() == 0)
			setErrorMessage("Host name required"); //$NON-NLS-1$
		else if (!portField.getText().trim().matches("\\d{1,5}") || Integer.parseInt(portField.getText().trim()) > 0xFFFF) //$NON-NLS-1$
			setErrorMessage("Incorrect telnet port number"); //$NON-NLS-1$
		else if (!timeoutField.getText().trim().matches("\\d{1,3}")) //$NON-NLS-1$
			setErrorMessage("Incorrect telnet timeout"); //$NON-NLS-1$
		else if (promptField.getText().trim().length() == 0)
			setErrorMessage("Prompt required"); //$NON-NLS-1$
		// True only when none of the checks above set a message.
		return getErrorMessage() == null;
	}

	/**
	 * A disabled field keeps its text, and performApply still saves it.
	 */
	private void updateEnablement() {
		ipField.setEnabled(ipButton.getSelection());
		hostField.setEnabled(hostButton.getSelection());
		loginField.setEnabled(requiresLogPassButton.getSelection());
		passwordField.setEnabled(requiresLogPassButton.getSelection());
	}

	/**
	 * The group spans both columns of its parent and lays out its own children as label and field
	 * pairs.
	 */
	private Group group(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return group;
	}

	private Text field(Composite parent, ModifyListener listener) {
		Text text = createTextField(parent);
		text.addModifyListener(listener);
		return text;
	}
}
