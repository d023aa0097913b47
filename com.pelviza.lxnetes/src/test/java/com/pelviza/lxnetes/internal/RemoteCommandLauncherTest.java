package com.pelviza.lxnetes.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RemoteCommandLauncher on the target stand-in, connected the way the launch and debug code
 * does it (connectToRemoteConfig with the target configuration).
 */
public class RemoteCommandLauncherTest {

	/**
	 * Each test gets a new folder, deleted afterwards, so folders made by one test never reach
	 * another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aLoggedInSessionRunsCommandsListsReadsAndMakesFolders() throws Exception {
		File file = folder.newFile("notes.txt"); //$NON-NLS-1$
		Files.write(file.toPath(), "first line\n".getBytes()); //$NON-NLS-1$
		// The trailing slash matters because createRemoteDir and checkRemoteDirExists take the
		// folder and the name apart, and the expected error message below joins them with no
		// separator.
		String dir = folder.getRoot().getPath() + "/"; //$NON-NLS-1$
		try (TargetStandIn target = new TargetStandIn("root", "secret")) { //$NON-NLS-1$ //$NON-NLS-2$
			RemoteCommandLauncher launcher = RemoteCommandLauncher.connectToRemoteConfig(target.configuration);
			// The error message is the assertion text, so a failed connection reports why.
			assertTrue(launcher.getErrorMessage(), launcher.isConnected());

			// Arithmetic expansion shows that the shell ran the command rather than echoing it
			// back: 6 * 7 gives "42", and the answer keeps its newline.
			assertTrue(launcher.sendCommand("echo $((6 * 7))")); //$NON-NLS-1$
			assertEquals("42\n", launcher.getAnswer()); //$NON-NLS-1$
			// The space before the name and the newline after it match notes.txt as a whole entry
			// of the listing, not as part of a longer name.
			assertTrue(launcher.lsCommand(dir, -1).contains(" notes.txt\n")); //$NON-NLS-1$
			assertEquals("first line\n", launcher.readRemoteFile(file.getPath(), -1)); //$NON-NLS-1$

			assertTrue(launcher.createRemoteDir(dir, "new dir")); //$NON-NLS-1$
			assertTrue(new File(folder.getRoot(), "new dir").isDirectory()); //$NON-NLS-1$
			// Creating the same folder a second time returns false and leaves the message checked
			// on the next line.
			assertFalse(launcher.createRemoteDir(dir, "new dir")); //$NON-NLS-1$
			assertEquals("Directory " + dir + "new dir already exists", launcher.getErrorMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(launcher.deleteRemoteFileDir(dir + "new dir")); //$NON-NLS-1$
			assertFalse(launcher.checkRemoteDirExists(dir, "new dir")); //$NON-NLS-1$
			assertTrue(launcher.disconnect());
		}
	}

	@Test
	public void withoutLoginTheShellAnswersRegistersAndProcesses() throws Exception {
		try (TargetStandIn target = new TargetStandIn()) {
			RemoteCommandLauncher launcher = RemoteCommandLauncher.connectToRemoteConfig(target.configuration);
			assertTrue(launcher.getErrorMessage(), launcher.isConnected());

			// The value read back has as many hex digits as the size asks for: 4 bytes give
			// 0x0000001F, 1 byte gives 0x00.
			assertTrue(launcher.writeRegisterValue("90600010", 4, "1F", 1)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("0x0000001F\n", launcher.loadRegisterValue("90600010", 4, 1)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("0x00\n", launcher.loadRegisterValue("90600011", 1, 1)); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(launcher.psCommand(-1).startsWith("  PID USER       VSZ STAT COMMAND\n")); //$NON-NLS-1$
			launcher.disconnect();
		}
	}

	@Test
	public void aRefusedOrMissingLoginIsTold() throws Exception {
		try (TargetStandIn target = new TargetStandIn("root", "secret")) { //$NON-NLS-1$ //$NON-NLS-2$
			target.configuration.set("TELNET_PASSWORD", "wrong"); //$NON-NLS-1$ //$NON-NLS-2$
			RemoteCommandLauncher launcher = RemoteCommandLauncher.connectToRemoteConfig(target.configuration);
			assertFalse(launcher.isConnected());
			assertEquals("Login/password incorrect. Check the current remote configuration", launcher.getErrorMessage()); //$NON-NLS-1$

			// The target still asks for a login, but the configuration now says none is needed,
			// which gives a different message.
			target.configuration.set("REQUIRES_LOG_PASS", false); //$NON-NLS-1$
			launcher = RemoteCommandLauncher.connectToRemoteConfig(target.configuration);
			assertEquals("Needs login/password. Check the current remote configuration.", launcher.getErrorMessage()); //$NON-NLS-1$
		}
	}

	@Test
	public void aMissingFileGivesTheShellsError() throws Exception {
		String missing = folder.getRoot().getPath() + "/missing"; //$NON-NLS-1$
		try (TargetStandIn target = new TargetStandIn()) {
			RemoteCommandLauncher launcher = RemoteCommandLauncher.connectToRemoteConfig(target.configuration);
			// On a missing file the result is null, and the error message carries the shell's own
			// text.
			assertNull(launcher.readRemoteFile(missing, -1));
			assertEquals(missing + ": No such file or directory\n", launcher.getErrorMessage()); //$NON-NLS-1$
			launcher.disconnect();
		}
	}
}
