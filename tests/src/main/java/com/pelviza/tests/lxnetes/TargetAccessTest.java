/*
 * Runs the remote command launcher and the remote file transfer against a Board made fresh for
 * each test, whose configuration they find as the current target. startTarget makes the board and
 * stopTarget stops it, so a test may delete or overwrite board.configuration without touching the
 * next test. One test checks a shell command's answer and a copy that lands byte for byte and
 * executable in board.folder. The other two remove the current configuration or point FTP at a
 * closed port, and check the message of the exception.
 */
package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.lxnetes.internal.RemoteTransfer;
import com.pelviza.lxnetes.internal.RemoteTransferException;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The target access libraries on the target stand-in (stubs/board), reached through the current
 * target configuration the way the views and actions reach it: the stand-in's port and login are
 * set in a configuration made with the type's tabs, marked current.
 */
public class TargetAccessTest {

	/**
	 * Attribute keys of this configuration type are this prefix plus the attribute name, as with
	 * NFS_AS_DEFAULT_SYSTEM and FTP_PORT below.
	 */
	private static final String PREFIX = TargetConfigurations.PREFIX;

	private Board board;

	@Before
	public void startTarget() throws Exception {
		// The user name and password given here are the ones the board's configuration carries.
		board = new Board("root", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@After
	public void stopTarget() throws Exception {
		// JUnit runs @After methods after a failing test too, so the board is stopped in every
		// case.
		board.stop();
	}

	@Test
	public void theCurrentTargetRunsCommandsAndTakesFilesOverNfs() throws Exception {
		RemoteCommandLauncher launcher = RemoteCommandLauncher.connectToCurrent();
		// The launcher's error message becomes the assertion message, so a failed connection shows
		// its reason.
		assertTrue(launcher.getErrorMessage(), launcher.isConnected());
		// The target's shell does the arithmetic expansion, so the expected answer is 6 * 7 = 42
		// plus the newline that echo adds.
		assertTrue(launcher.sendCommand("echo $((6 * 7))")); //$NON-NLS-1$
		assertEquals("42\n", launcher.getAnswer()); //$NON-NLS-1$
		launcher.disconnect();

		byte[] program = "#!/bin/sh\necho hello\n".getBytes(); //$NON-NLS-1$
		File local = File.createTempFile("program", null); //$NON-NLS-1$
		local.deleteOnExit();
		Files.write(local.toPath(), program);
		RemoteTransfer transfer = new RemoteTransfer();
		assertTrue(transfer.connect());
		// The temporary file is copied into board.folder under the name hello; the asserts below
		// read it back from the local folder.
		assertTrue(transfer.copyToRemoteDirectory(local.getPath(), board.folder.getPath(), "hello", true, null)); //$NON-NLS-1$
		transfer.disconnect();
		assertArrayEquals(program, Files.readAllBytes(new File(board.folder, "hello").toPath())); //$NON-NLS-1$
		assertTrue(new File(board.folder, "hello").canExecute()); //$NON-NLS-1$
	}

	@Test
	public void withoutACurrentTargetThereIsNothingToConnectTo() throws Exception {
		// Deleting the board's configuration leaves no current target: connectToCurrent then gives
		// null, while RemoteTransfer.connect throws instead.
		board.manager.deleteRemoteConfiguration(board.configuration);
		assertNull(RemoteCommandLauncher.connectToCurrent());
		try {
			new RemoteTransfer().connect();
			fail("connected without a current target"); //$NON-NLS-1$
		} catch (RemoteTransferException e) {
			assertEquals("Remote Transfer Error: no current remote configuration", e.getMessage()); //$NON-NLS-1$
		}
	}

	@Test
	public void anFtpServerThatIsNotThereIsReported() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) { //$NON-NLS-1$
			port = closed.getLocalPort();
		}
		IRemoteConfigurationWorkingCopy copy = board.configuration.getWorkingCopy();
		// NFS is switched off as the transfer method so that connect takes the FTP path with the
		// closed port.
		copy.setAttribute(PREFIX + "NFS_AS_DEFAULT_SYSTEM", false); //$NON-NLS-1$
		copy.setAttribute(PREFIX + "FTP_PORT", port); //$NON-NLS-1$
		// doSave's result replaces board.configuration, so the board keeps hold of the saved
		// version.
		board.configuration = copy.doSave();
		try {
			new RemoteTransfer().connect();
			fail("connected to no FTP server"); //$NON-NLS-1$
		} catch (RemoteTransferException e) {
			assertEquals("Connection refused", e.getMessage()); //$NON-NLS-1$
		}
	}
}
