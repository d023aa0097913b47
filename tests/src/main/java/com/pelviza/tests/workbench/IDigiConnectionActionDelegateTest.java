/*
 * Clicks Window > Connect to Management Server through SWT events while the current external
 * browser is a shell script that writes the address it is given to a file. Each test first
 * installs that script as the current browser, and the earlier browser is restored afterwards. One
 * test reads the page at the recorded address; the other, with an empty login, closes the dialogs
 * shown and checks that nothing was recorded.
 */
package com.pelviza.tests.workbench;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.tests.UI;
import com.pelviza.workbench.WorkbenchPlugin;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.browser.BrowserManager;
import org.eclipse.ui.internal.browser.IBrowserDescriptor;
import org.eclipse.ui.internal.browser.IBrowserDescriptorWorkingCopy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Window > Connect to Management Server, with the external browser set (as in General > Web
 * Browser) to a program that only notes the address it is asked to open.
 */
public class IDigiConnectionActionDelegateTest {

	private final WorkbenchPlugin plugin = WorkbenchPlugin.getDefault();
	private final BrowserManager browsers = BrowserManager.getInstance();
	private IBrowserDescriptor previous;
	private IBrowserDescriptor recorder;
	private File opened;

	@Before
	public void recordingBrowser() throws Exception {
		File program = File.createTempFile("recorder", ".sh");
		program.deleteOnExit();
		// The script writes to "$0.url", its own path plus .url, which is exactly this file.
		opened = new File(program.getPath() + ".url");
		opened.deleteOnExit();
		Files.writeString(program.toPath(), "#!/bin/sh\necho \"$1\" > \"$0.url\"\n");
		program.setExecutable(true);
		IBrowserDescriptorWorkingCopy copy = browsers.createExternalWebBrowser();
		copy.setName("address recorder");
		copy.setLocation(program.getPath());
		copy.setParameters("%URL%");
		recorder = copy.save();
		previous = browsers.getCurrentWebBrowser();
		browsers.setCurrentWebBrowser(recorder);
	}

	@After
	public void restoreBrowser() {
		browsers.setCurrentWebBrowser(previous);
		recorder.delete();
	}

	@Test
	public void opensTheSignInPageOfTheConfiguredServer() throws Exception {
		plugin.setIDigiIPSelectionPreference(true);
		plugin.setIDigiIPPreference("127.0.0.1");
		plugin.setIDigiLoginPreference("alice");
		plugin.setIDigiPasswordPreference("s3cret");
		plugin.setIDigiInternalBrowserSelectionPreference(false);
		// Queued with asyncExec so this thread stays free to poll for the result while the UI
		// thread runs the action.
		Display.getDefault().asyncExec(() -> clickConnect());
		// length() is 0 while the file is missing or empty, and read gives null on failure, so
		// polling goes on until the script has written; trim drops the newline echo adds.
		String address = waitFor(() -> opened.length() > 0 ? read(opened.toPath()).trim() : null);
		// The recorded address has to be a URI that Path.of can open, as a file: URI is, for the
		// page to be read.
		String page = read(Path.of(URI.create(address)));
		assertTrue(page, page.contains("action=\"https://127.0.0.1\""));
		assertTrue(page, page.contains("value=\"alice\""));
	}

	@Test
	public void withoutLoginTheSettingsOpenAndNoPageDoes() throws Exception {
		plugin.setIDigiLoginPreference("");
		Display.getDefault().asyncExec(() -> clickConnect());
		// The first shell is closed before the one holding the Login: label is looked for; each
		// waitFor fails after about 10 s if its shell never shows.
		waitFor(() -> closeShell("iDigi Settings not found"));
		waitFor(() -> closeShell("Login:"));
		Display.getDefault().syncExec(() -> {}); // the action has returned
		Thread.sleep(1000); // time a started browser would need to note the address
		assertFalse(opened.exists());
	}

	private static void clickConnect() {
		Menu bar = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getMenuBar();
		for (MenuItem window : bar.getItems()) {
			if (!window.getText().replace("&", "").equals("Window"))
				continue;
			// Items added when the menu is about to show exist only after this Show event; & marks
			// a mnemonic and is stripped before comparing.
			window.getMenu().notifyListeners(SWT.Show, new Event());
			for (MenuItem item : window.getMenu().getItems())
				if (item.getText().replace("&", "").equals("Connect to Management Server")) {
					item.notifyListeners(SWT.Selection, new Event());
					return;
				}
		}
		// This runs on the UI thread from asyncExec, so the test itself then fails through
		// waitFor's timeout.
		throw new AssertionError("no Window > Connect to Management Server");
	}

	/** Closes the open shell with this title or holding a label with this text. */
	private static Boolean closeShell(String text) {
		return UI.get(() -> {
			// Stays null, not false, when no shell matched, so waitFor keeps polling; every
			// matching visible shell is closed.
			Boolean closed = null;
			for (Shell shell : Display.getDefault().getShells())
				if (shell.isVisible() && (shell.getText().equals(text) || holds(shell, text))) {
					shell.close();
					closed = true;
				}
			return closed;
		});
	}

	private static boolean holds(Composite parent, String text) {
		for (Control c : parent.getChildren())
			if ((c instanceof Label && ((Label) c).getText().equals(text))
					|| (c instanceof Composite && holds((Composite) c, text)))
				return true;
		return false;
	}

	private static String read(Path path) {
		try {
			return Files.readString(path);
		} catch (Exception e) {
			return null;
		}
	}

	private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			T result = value.get();
			if (result != null)
				return result;
			Thread.sleep(100);
		}
		// After 100 tries 100 ms apart, about 10 s, the test fails here with that message.
		assertNotNull("waited 10 s", null);
		return null;
	}
}
