/*
 * Opens the management server preference page in a fresh shell before each test and disposes it
 * after. Each test sets the page's radio buttons, check box and text fields as a click or typing
 * would, then checks what performOk stores in WorkbenchPlugin or what isValid reports. Controls
 * are found by their visible text, and a field is taken to be the control right after its label or
 * button.
 */
package com.pelviza.tests.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.tests.UI;
import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.ui.preferences.IDigiServerPreferencePage;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The management server preference page, filled the way a user fills it, stores through the
 * WorkbenchPlugin preferences.
 */
public class IDigiServerPreferencePageTest {

	private final WorkbenchPlugin plugin = WorkbenchPlugin.getDefault();
	private Shell shell;
	private IDigiServerPreferencePage page;

	@Before
	public void openPage() {
		UI.run(() -> {
			shell = new Shell();
			page = new IDigiServerPreferencePage();
			page.init(PlatformUI.getWorkbench());
			// createControl builds the widgets in the shell without opening it; find then searches
			// that shell.
			page.createControl(shell);
		});
	}

	@After
	public void closePage() {
		UI.run(() -> shell.dispose());
	}

	@Test
	public void okStoresTheSettingsAndTheChoiceDecidesTheServer() {
		UI.run(() -> {
			select("IP address:");
			field("IP address:").setText("127.0.0.1");
			field("Host name:").setText("mgmt.example");
			select("Timeout (seconds):");
			field("Timeout (seconds):").setText("45");
			field("Login:").setText("alice");
			field("Password:").setText("s3cret");
			select("Internal browser");
			assertTrue(page.performOk());
			// With the IP address radio selected, the configured server is the value of the IP
			// field.
			assertEquals("127.0.0.1", plugin.getConfiguredIDigiServer());
			assertEquals(45, plugin.getiDigiTransferTimeout(0));
			assertEquals("alice", plugin.getIDigiLoginPreference());
			assertEquals("s3cret", plugin.getIDigiPasswordPreference());
			assertTrue(plugin.getIDigiInternalBrowserSelectionPreference());

			select("Host name:");
			assertTrue(page.performOk());
			// Only the radio choice changed, and the configured server is now the host name field.
			assertEquals("mgmt.example", plugin.getConfiguredIDigiServer());
		});
	}

	@Test
	public void invalidAddressOrTimeoutIsRejected() {
		UI.run(() -> {
			select("IP address:");
			// 256 is beyond the 255 an octet allows, so the page turns invalid.
			field("IP address:").setText("127.0.0.256");
			assertFalse(page.isValid());
			field("IP address:").setText("127.0.0.1");
			assertTrue(page.isValid());
			select("Timeout (seconds):");
			field("Timeout (seconds):").setText("0");
			assertFalse(page.isValid());
		});
	}

	/** Selects a radio button (clearing its group) or checks a box, as a click does. */
	private void select(String text) {
		Button button = (Button) find(shell, text);
		// setSelection, unlike a click, does not clear the other radios of a group, so every radio
		// sharing this parent is cleared first.
		if ((button.getStyle() & SWT.RADIO) != 0)
			for (Control c : button.getParent().getChildren())
				if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0)
					((Button) c).setSelection(false);
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The text field next to a label or button. */
	private Text field(String text) {
		Control label = find(shell, text);
		Control[] row = label.getParent().getChildren();
		// The field must directly follow its label or button among the parent's children.
		return (Text) row[Arrays.asList(row).indexOf(label) + 1];
	}

	/**
	 * Depth-first: a control is matched before its children are searched, and the first Button or
	 * Label with exactly this text wins; null if none matches.
	 */
	private static Control find(Composite parent, String text) {
		for (Control c : parent.getChildren()) {
			if ((c instanceof Button && ((Button) c).getText().equals(text))
					|| (c instanceof Label && ((Label) c).getText().equals(text)))
				return c;
			Control found = c instanceof Composite ? find((Composite) c, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
