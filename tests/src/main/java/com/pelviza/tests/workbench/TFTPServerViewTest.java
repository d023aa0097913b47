/*
 * Tests the TFTP server view inside a running workbench. One test only opens the view by its id.
 * The other test picks a temporary directory through the view's configuration dialog and starts
 * the server on a free port. It then fetches a file with a hand-built TFTP read request, stops the
 * server and waits for the port to be released. Toolbar actions are found by label text, and
 * dialog widgets by walking the shell's control tree.
 */
package com.pelviza.tests.workbench;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.tests.UI;
import com.pelviza.workbench.ui.views.tftpserver.TFTPServerView;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class TFTPServerViewTest {

	@Test
	public void viewOpensFromItsRegisteredId() throws Exception {
		assertTrue(showView() instanceof TFTPServerView);
	}

	@Test
	public void chooseDirectoryAndStartServeAFileAndStopClosesThePort() throws Exception {
		final File dir = Files.createTempDirectory("tftp").toFile();
		byte[] content = "console=ttyS0 root=/dev/nfs\n".getBytes("US-ASCII");
		Files.write(new File(dir, "cmdline.txt").toPath(), content);
		// Binding to port 0 lets the OS pick a free port; the socket is closed again so the port
		// is free for the server, and the request below is sent to it.
		DatagramSocket probe = new DatagramSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		System.setProperty("pelviza.tftp.port", Integer.toString(port));

		final TFTPServerView view = (TFTPServerView) showView();
		final IAction chooseDir = action(view, "Choose Directory");
		final IAction startStop = action(view, "Start");
		// Choose Directory opens a modal dialog: the path is typed into it and OK pressed.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				chooseDir.run();
			}
		});
		// Polls every 100 ms for about 10 s until the dialog has appeared and been filled; if it
		// never does, the assertions below fail instead.
		for (int i = 0; i < 100 && !dialogFilled(dir); i++)
			Thread.sleep(100);
		UI.run(startStop::run);
		assertEquals(dir.getAbsoluteFile(), view.getDirectory());
		assertTrue(view.isRunning());

		DatagramSocket client = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		client.setSoTimeout(5000);
		// A TFTP read request: opcode 1, then the file name and the mode, each string ended by a
		// zero byte.
		byte[] rrq = "\0\1cmdline.txt\0octet\0".getBytes("US-ASCII");
		client.send(new DatagramPacket(rrq, rrq.length, InetAddress.getByName("127.0.0.1"), port));
		// 516 bytes hold one full DATA packet: 4 header bytes plus up to 512 of data; the file is
		// shorter, so one packet carries all of it.
		DatagramPacket data = new DatagramPacket(new byte[516], 516);
		client.receive(data);
		// Acknowledges block 1 (opcode 4) to the address the DATA came from, which under TFTP may
		// be a different port from the one the request went to.
		client.send(new DatagramPacket(new byte[] { 0, 4, 0, 1 }, 4, data.getSocketAddress()));
		client.close();
		// DATA opcode 3 and block number 1.
		assertArrayEquals(new byte[] { 0, 3, 0, 1 }, Arrays.copyOf(data.getData(), 4));
		assertArrayEquals(content, Arrays.copyOfRange(data.getData(), 4, data.getLength()));

		UI.run(startStop::run);
		assertFalse(view.isRunning());
		// The port is free again once the server socket is closed; Java releases it when the
		// server's thread, blocked in receive, has seen the close.
		for (int i = 0; !portFree(port); i++) {
			// Checks at most 21 times, 100 ms apart, failing once i reaches 20.
			assertTrue("port " + port + " still in use", i < 20);
			Thread.sleep(100);
		}
		System.clearProperty("pelviza.tftp.port");
	}

	private static IViewPart showView() {
		return UI.get(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(TFTPServerView.TFTPServerViewID));
	}

	private static boolean portFree(int port) {
		try {
			// Binding a fresh socket succeeds only when nothing else holds the port; a failed bind
			// surfaces as SocketException.
			new DatagramSocket(port).close();
			return true;
		} catch (SocketException e) {
			return false;
		}
	}

	private static IAction action(IViewPart view, String text) {
		// Only the toolbar is searched, and the first action whose text matches exactly is
		// returned.
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem
					&& text.equals(((ActionContributionItem) item).getAction().getText()))
				return ((ActionContributionItem) item).getAction();
		throw new AssertionError("no action " + text);
	}

	/** Types dir into the open TFTP Server Configuration dialog and presses OK; false until it is open. */
	private static boolean dialogFilled(final File dir) {
		return UI.get(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && "TFTP Server Configuration".equals(shell.getText())) {
					find(shell, Text.class).setText(dir.getPath());
					find(shell, Button.class).notifyListeners(SWT.Selection, null);
					return true;
				}
			}
			return false;
		});
	}

	/** The editable text field, or the OK button, under control. */
	private static <T extends Control> T find(Control control, Class<T> type) {
		// Text fields match only when not read-only, and buttons only when their data is the OK
		// id; the search is depth-first, so the first match in child order wins.
		if (type.isInstance(control) && (control instanceof Text
				? (control.getStyle() & SWT.READ_ONLY) == 0
				: Integer.valueOf(IDialogConstants.OK_ID).equals(control.getData())))
			return type.cast(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
