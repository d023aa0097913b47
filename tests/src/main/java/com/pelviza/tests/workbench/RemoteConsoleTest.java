package com.pelviza.tests.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.tests.UI;
import com.pelviza.workbench.remoteConsole.RemoteConsolePlugin;
import com.pelviza.workbench.remoteConsole.views.remoteConsole.RemoteConsoleView;
import com.pelviza.workbench.ui.remoteConsole.view.RemoteConsole;
import com.pelviza.workbench.ui.remoteConsole.view.RemoteConsoleFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The remote console as the launch delegates open it, on the target stand-in (stubs/board): over
 * telnet (start.sh, login root/secret) and over a host serial port (serial.sh, a pty pair).
 */
public class RemoteConsoleTest {

	private final RemoteConsoleFactory factory = RemoteConsolePlugin.getDefault().getRemoteConsoleFactory();
	private final List<Process> stubs = new ArrayList<Process>();
	private File folder;

	@Before
	public void createFolder() throws Exception {
		folder = Files.createTempDirectory("console").toFile(); //$NON-NLS-1$
	}

	@After
	public void closeConsolesAndStopTheBoard() throws Exception {
		UI.run(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			for (IViewReference reference : page.getViewReferences())
				if (reference.getId().equals(RemoteConsoleView.ID))
					page.hideView(reference);
		});
		for (Process stub : stubs) {
			stub.destroy();
			stub.waitFor(10, TimeUnit.SECONDS);
		}
		for (File file : folder.listFiles())
			file.delete();
		folder.delete();
	}

	@Test
	public void overTelnetTheConsoleRunsTheProgramOnTheBoardAndDisconnectingEndsIt() throws Exception {
		int port = startBoard();
		File program = new File(folder, "console-sleeper"); //$NON-NLS-1$
		Files.copy(new File("/bin/sleep").toPath(), program.toPath()); //$NON-NLS-1$
		String id = UI.get(() -> factory.openConsole(null, program.getName(), "127.0.0.1", port, "/ #", //$NON-NLS-1$ //$NON-NLS-2$
				"echo $((6 * 7)); " + program + " 60", "root", "secret", true, false, 5)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		RemoteConsole console = factory.getLastLaunched();
		waitForText(program + " 60\n42\n"); //$NON-NLS-1$
		assertTrue(console.isConnect());

		Integer pid = console.getChildProcessPID();
		assertNotNull(pid);
		File remote = new File("/proc/" + pid); //$NON-NLS-1$
		assertEquals(program + "\u000060\u0000", new String(Files.readAllBytes(new File(remote, "cmdline").toPath()))); //$NON-NLS-1$ //$NON-NLS-2$
		Launch launch = new Launch(null, "run", null); //$NON-NLS-1$
		IProcess process = DebugPlugin.newProcess(launch, new ProcessBuilder("sleep", "60").start(), "program"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		console.setProcess(process);

		UI.run(() -> factory.disconnectConsole(id));
		assertFalse(console.isConnect());
		// the launch's process is ended, and so is the program on the target
		for (int i = 0; !process.isTerminated() || remote.exists(); i++) {
			assertTrue("the process or the program still runs", i < 50); //$NON-NLS-1$
			Thread.sleep(100);
		}
	}

	@Test
	public void overASerialPortTheLineIsSetAndTypedTextEchoes() throws Exception {
		File serialPort = new File(folder, "ttyS1"); //$NON-NLS-1$
		Process board = new ProcessBuilder("sh", stub("board/serial.sh"), serialPort.getPath()) //$NON-NLS-1$ //$NON-NLS-2$
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		stubs.add(board);
		for (int i = 0; !serialPort.exists(); i++) {
			assertTrue("no pty", i < 50); //$NON-NLS-1$
			Thread.sleep(100);
		}
		RemoteConsolePlugin.getDefault().getPreferenceStore().setValue(RemoteConsolePlugin.LOCK_FILE_DIR, folder.getPath());
		UI.run(() -> factory.openConsole(null, "sh", serialPort.getPath(), "115200", "/ #", null, "127.0.0.1", 23, true, false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		RemoteConsole console = factory.getLastLaunched();
		assertTrue(console.isConnect());
		assertTrue(new File(folder, "LCK..ttyS1").exists()); //$NON-NLS-1$
		Process stty = new ProcessBuilder("stty", "-F", serialPort.getPath(), "speed").start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("115200", new BufferedReader(new InputStreamReader(stty.getInputStream())).readLine()); //$NON-NLS-1$

		// typed at a person's pace: the serial writer takes one key at a time
		for (char c : "echo typed\r".toCharArray()) { //$NON-NLS-1$
			UI.run(() -> {
				Event key = new Event();
				key.character = c;
				consoleText().notifyListeners(SWT.KeyDown, key);
			});
			Thread.sleep(50);
		}
		waitForText("echo typed\ntyped\n"); //$NON-NLS-1$
		UI.run(console::disconnect);
		assertFalse(new File(folder, "LCK..ttyS1").exists()); //$NON-NLS-1$
		RemoteConsolePlugin.getDefault().getPreferenceStore().setToDefault(RemoteConsolePlugin.LOCK_FILE_DIR);
	}

	@Test
	public void aTargetOrPortThatIsNotThereOrRefusesTheConsoleLeavesItDisconnected() throws Exception {
		int closed;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) { //$NON-NLS-1$
			closed = socket.getLocalPort();
		}
		UI.run(() -> factory.openConsole(null, "sh", "127.0.0.1", closed, "/ #", "true", null, null, true, false, 2)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertFalse(factory.getLastLaunched().isConnect());
		waitForText("Not connected to 127.0.0.1:" + closed + ": Connection refused\n"); //$NON-NLS-1$ //$NON-NLS-2$

		int port = startBoard();
		UI.run(() -> factory.openConsole(null, "sh", "127.0.0.1", port, "/ #", "true", "root", "wrong", true, false, 2)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertFalse(factory.getLastLaunched().isConnect());
		waitForText("Not connected to 127.0.0.1:" + port + ": Time out. Check target connection"); //$NON-NLS-1$ //$NON-NLS-2$

		String missing = new File(folder, "ttyS9").getPath(); //$NON-NLS-1$
		UI.run(() -> factory.openConsole(null, "sh", missing, "38400", "/ #", "true", "127.0.0.1", 23, true, false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertFalse(factory.getLastLaunched().isConnect());
		waitForText("Not connected to " + missing + ": Serial port " + missing + " does not exist."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// a file that is no terminal: setserial_params cannot set its line
		String plain = File.createTempFile("ttyS", null, folder).getPath(); //$NON-NLS-1$
		UI.run(() -> factory.openConsole(null, "sh", plain, "38400", "/ #", "true", "127.0.0.1", 23, true, false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertFalse(factory.getLastLaunched().isConnect());
		waitForText("Not connected to " + plain + ": the serial line cannot be set"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Starts the board with login root/secret and gives its telnet port. */
	private int startBoard() throws Exception {
		Process board = new ProcessBuilder("sh", stub("board/start.sh"), "--login", "root", "--password", "secret") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		stubs.add(board);
		String line = new BufferedReader(new InputStreamReader(board.getInputStream())).readLine();
		assertTrue(line, line != null && line.startsWith("port ")); //$NON-NLS-1$
		return Integer.parseInt(line.substring(5));
	}

	private static String stub(String path) {
		return new File(System.getProperty("pelviza.stubs"), path).getPath(); //$NON-NLS-1$
	}

	/** Waits until the active console's text holds the given text. */
	private static void waitForText(String expected) throws InterruptedException {
		String text = ""; //$NON-NLS-1$
		for (int i = 0; i < 100 && !text.contains(expected); i++) {
			Thread.sleep(100);
			text = UI.get(() -> consoleText().getText());
		}
		assertTrue(text, text.contains(expected));
	}

	/** The text widget of the console shown: the only text widget of the window that is visible. */
	private static StyledText consoleText() {
		return find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}

	private static StyledText find(Composite composite) {
		for (Control child : composite.getChildren()) {
			StyledText text = child instanceof StyledText && child.isVisible() ? (StyledText) child
					: child instanceof Composite ? find((Composite) child) : null;
			if (text != null)
				return text;
		}
		return null;
	}
}
