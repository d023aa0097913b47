package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.tests.UI;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * The target stand-in (stubs/board, no login, on a free port) made the current target in the UI
 * thread, as the Device Manager does, with NFS transfers in a folder of its own (exported folder and
 * mount point; {@link #stop()} removes it), and the widget steps the tests of the
 * target tools take on the views and dialogs it feeds.
 */
class Board {

	final RemoteConfigurationsManager manager = RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager();
	final File folder;
	final int port;
	final IRemoteConfiguration configuration;
	private final Process target;

	Board() throws Exception {
		folder = Files.createTempDirectory("board").toFile(); //$NON-NLS-1$
		target = new ProcessBuilder("sh", new File(System.getProperty("pelviza.stubs"), "board/start.sh").getPath()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(target.getInputStream())).readLine();
		assertTrue(line, line != null && line.startsWith("port ")); //$NON-NLS-1$
		port = Integer.parseInt(line.substring(5));
		configuration = TargetConfigurations.create("board", copy -> { //$NON-NLS-1$
			copy.setAttribute(TargetConfigurations.PREFIX + "IP_ADDRESS", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
			copy.setAttribute(TargetConfigurations.PREFIX + "TELNET_PORT", port); //$NON-NLS-1$
			copy.setAttribute(TargetConfigurations.PREFIX + "NFS_EXPORTED_DIR", folder.getPath()); //$NON-NLS-1$
			copy.setAttribute(TargetConfigurations.PREFIX + "NFS_MOUNT_POINT", folder.getPath()); //$NON-NLS-1$
		});
		UI.run(() -> manager.setCurrentRemoteConfiguration(configuration));
	}

	/** Runs a shell command on the board; its output. */
	String run(String command) {
		RemoteCommandLauncher launcher = RemoteCommandLauncher.connectToCurrent();
		assertTrue(launcher.getErrorMessage(), launcher.isConnected() && launcher.sendCommand(command));
		String answer = launcher.getAnswer();
		launcher.disconnect();
		return answer;
	}

	/** Stops the board, so connections to it fail. */
	void stopTarget() throws InterruptedException {
		target.destroy();
		target.waitFor(10, TimeUnit.SECONDS);
	}

	void stop() throws Exception {
		if (configuration.exists())
			manager.deleteRemoteConfiguration(configuration);
		stopTarget();
		Files.walk(folder.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
	}

	/** The first control of the type in <code>parent</code>'s tree that <code>test</code> accepts. */
	static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Waits up to 60 s for <code>step</code> (run in the UI thread) to give a value. */
	static <T> T waitFor(Callable<T> step) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			T value = UI.get(step);
			if (value != null)
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out"); //$NON-NLS-1$
	}

	/** Waits for an open shell with that title, other than <code>except</code>. */
	static Shell waitForShell(final String title, final Shell except) throws InterruptedException {
		return waitFor(() -> {
			for (Shell shell : Display.getDefault().getShells())
				if (shell != except && shell.isVisible() && title.equals(shell.getText()))
					return shell;
			return null;
		});
	}

	/** Presses the button with that text (mnemonic aside) in the shell, later, so a dialog it opens can be waited for. */
	static void press(final Shell shell, final String text) {
		Display.getDefault().asyncExec(() -> find(shell, Button.class, b -> text.equals(b.getText().replace("&", ""))) //$NON-NLS-1$ //$NON-NLS-2$
				.notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * Clicks the cell as a user does, gives its text editor <code>text</code> and Enter; null
	 * while the editor does not open yet (the table still being laid out), for waitFor.
	 */
	static String edit(Table table, int row, int column, String text) {
		table.setSelection(row);
		Rectangle bounds = table.getItem(row).getBounds(column);
		Event click = new Event();
		click.button = 1;
		click.x = bounds.x + 2;
		click.y = bounds.y + 2;
		table.notifyListeners(SWT.MouseDown, click);
		Text editor = find(table, Text.class, t -> t.isVisible());
		if (editor == null)
			return null;
		editor.setText(text);
		editor.notifyListeners(SWT.DefaultSelection, new Event());
		return text;
	}
}
