/*
 * Edits the server connection settings held by `WorkbenchPlugin`. `createContents` builds the
 * Server, Account and Browser groups, then `load` fills them from the plugin's stored values.
 * `performDefaults` feeds the plugin's default values through the same `load`, and `performOk`
 * writes the widget states back through the plugin's setters. Every text change re-runs
 * `validate`. Every radio or check change first runs `updateEnablement`, then `validate`. The
 * page's error message and valid flag therefore follow the current inputs.
 */
package com.pelviza.workbench.ui.preferences;

import com.pelviza.workbench.WorkbenchPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page of the management server connection: the server (host name or IP address),
 * the transfer timeout, the browser the connection action opens, and the login and password
 * (kept in secure storage by WorkbenchPlugin).
 */
public class IDigiServerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Created in `createContents`. `load`, `validate`, `updateEnablement` and `performOk` all read
	 * them, so they work only once `createContents` has run.
	 */
	private Button hostNameButton;
	private Button ipButton;
	private Text hostNameText;
	private Text ipText;
	private Button timeoutButton;
	private Text timeoutText;
	private Button internalBrowserButton;
	private Button externalBrowserButton;
	private Text loginText;
	private Text passwordText;

	public IDigiServerPreferencePage() {
		super();
		setDescription("Set the connection to the management server:");
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(WorkbenchPlugin.getDefault().getPreferenceStore());
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		ModifyListener validator = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		// Switching from host name to IP address changes which field must be filled, so a
		// selection change re-enables the fields before revalidating.
		SelectionAdapter enabler = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
				validate();
			}
		};

		Group server = createGroup(composite, "Server");
		// The host name and IP radios share the Server group, so SWT makes a user's click on one
		// deselect the other. The timeout check box in the same group stays independent.
		hostNameButton = createRadio(server, "Host name:", enabler);
		hostNameText = createText(server, SWT.BORDER, validator);
		ipButton = createRadio(server, "IP address:", enabler);
		ipText = createText(server, SWT.BORDER, validator);
		timeoutButton = new Button(server, SWT.CHECK);
		timeoutButton.setText("Timeout (seconds):");
		timeoutButton.addSelectionListener(enabler);
		timeoutText = createText(server, SWT.BORDER, validator);

		Group account = createGroup(composite, "Account");
		new Label(account, SWT.NONE).setText("Login:");
		loginText = createText(account, SWT.BORDER, validator);
		new Label(account, SWT.NONE).setText("Password:");
		passwordText = createText(account, SWT.BORDER | SWT.PASSWORD, validator);

		Group browser = createGroup(composite, "Browser");
		internalBrowserButton = createRadio(browser, "Internal browser", enabler);
		externalBrowserButton = createRadio(browser, "External browser", enabler);

		WorkbenchPlugin plugin = WorkbenchPlugin.getDefault();
		// `load` comes last because it touches every widget. Each `setText` it makes fires the
		// validator on partly loaded fields, and its own final `validate` call settles the result.
		load(plugin.getIDigiIPSelectionPreference(), plugin.getIDigiHostNamePreference(),
				plugin.getIDigiIPPreference(), plugin.getIDigiTimeoutSelectionPreference(),
				plugin.getIDigiTimeoutPreference(), plugin.getIDigiInternalBrowserSelectionPreference(),
				plugin.getIDigiLoginPreference(), plugin.getIDigiPasswordPreference());
		return composite;
	}

	protected void performDefaults() {
		WorkbenchPlugin plugin = WorkbenchPlugin.getDefault();
		// This changes only the widgets. Nothing is stored until `performOk`.
		load(plugin.getDefaultIDigiIPSelectionPreference(), plugin.getDefaultIDigiHostNamePreference(),
				plugin.getDefaultIDigiIPPreference(), plugin.getDefaultIDigiTimeoutSelectionPreference(),
				plugin.getDefaultIDigiTimeoutPreference(),
				plugin.getDefaultIDigiInternalBrowserSelectionPreference(),
				plugin.getDefaultIDigiLoginPreference(), plugin.getDefaultIDigiPasswordPreference());
		super.performDefaults();
	}

	public boolean performOk() {
		WorkbenchPlugin plugin = WorkbenchPlugin.getDefault();
		// Only the IP choice is stored; the host name choice is its negation. The browser choice
		// is stored the same way. Both the host name and the IP address are saved whichever is
		// chosen.
		plugin.setIDigiIPSelectionPreference(ipButton.getSelection());
		plugin.setIDigiHostNamePreference(hostNameText.getText().trim());
		plugin.setIDigiIPPreference(ipText.getText().trim());
		plugin.setIDigiTimeoutSelectionPreference(timeoutButton.getSelection());
		plugin.setIDigiTimeoutPreference(timeoutText.getText().trim());
		plugin.setIDigiInternalBrowserSelectionPreference(internalBrowserButton.getSelection());
		// Unlike the server fields, login and password are saved untrimmed, so surrounding spaces
		// stay part of them.
		plugin.setIDigiLoginPreference(loginText.getText());
		plugin.setIDigiPasswordPreference(passwordText.getText());
		return true;
	}

	private void load(boolean useIP, String hostName, String ip, boolean useTimeout, String timeout,
			boolean internalBrowser, String login, String password) {
		// Setting a radio in code does not clear its siblings, so each pair is set explicitly as
		// opposites.
		ipButton.setSelection(useIP);
		hostNameButton.setSelection(!useIP);
		hostNameText.setText(hostName);
		ipText.setText(ip);
		timeoutButton.setSelection(useTimeout);
		timeoutText.setText(timeout);
		internalBrowserButton.setSelection(internalBrowser);
		externalBrowserButton.setSelection(!internalBrowser);
		loginText.setText(login);
		passwordText.setText(password);
		// `setSelection` fires no selection events, so the enabler never runs during `load`.
		// Enablement and validation are run here instead.
		updateEnablement();
		validate();
	}

	private void updateEnablement() {
		hostNameText.setEnabled(hostNameButton.getSelection());
		ipText.setEnabled(ipButton.getSelection());
		timeoutText.setEnabled(timeoutButton.getSelection());
	}

	/**
	 * The selected server entry must be filled in, an IP address must match IP_FORMAT and a
	 * timeout must be a positive number of seconds.
	 */
	private void validate() {
		// Checks run in order and only the first failure is reported. With host name chosen and
		// empty, a bad timeout goes unmentioned. Fields whose option is not chosen are not
		// checked. The timeout pattern allows 1 to 999999: "30" passes, while "0", "030" and
		// "1000000" fail.
		String error = null;
		if (hostNameButton.getSelection() && hostNameText.getText().trim().length() == 0)
			error = "Enter the host name of the server.";
		else if (ipButton.getSelection() && !ipText.getText().trim().matches(WorkbenchPlugin.IP_FORMAT))
			error = "Enter a valid IP address.";
		else if (timeoutButton.getSelection() && !timeoutText.getText().trim().matches("[1-9]\\d{0,5}")) //$NON-NLS-1$
			error = "Enter the timeout in seconds.";
		setErrorMessage(error);
		// A page marked invalid keeps the preference dialog from accepting it.
		setValid(error == null);
	}

	private Group createGroup(Composite parent, String text) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		// Two columns, so each label, radio or check box sits beside the text that follows it.
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return group;
	}

	private Button createRadio(Composite parent, String text, SelectionAdapter listener) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		button.addSelectionListener(listener);
		return button;
	}

	private Text createText(Composite parent, int style, ModifyListener listener) {
		Text text = new Text(parent, style);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Every field made here revalidates the page on each change.
		text.addModifyListener(listener);
		return text;
	}
}
