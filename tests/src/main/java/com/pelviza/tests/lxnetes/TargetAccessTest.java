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
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;
import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The target access libraries on the target stand-in (stubs/board), reached through the current
 * target configuration the way the views and actions reach it: the stand-in's port and login are
 * set in a configuration made with the type's tabs, marked current.
 */
public class TargetAccessTest {

	private static final String PREFIX = TargetConfigurations.PREFIX;

	private final RemoteConfigurationsManager manager = RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager();
	private Process target;
	private File folder;
	private IRemoteConfiguration configuration;

	@Before
	public void startTarget() throws Exception {
		folder = Files.createTempDirectory("target").toFile(); //$NON-NLS-1$
		target = new ProcessBuilder("sh", new File(System.getProperty("pelviza.stubs"), "board/start.sh").getPath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"--login", "root", "--password", "secret").redirectError(ProcessBuilder.Redirect.INHERIT).start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String line = new BufferedReader(new InputStreamReader(target.getInputStream())).readLine();
		assertTrue(line, line != null && line.startsWith("port ")); //$NON-NLS-1$
		configuration = create(Integer.parseInt(line.substring(5)));
		manager.setCurrentRemoteConfiguration(configuration);
	}

	@After
	public void stopTarget() throws Exception {
		if (configuration != null && configuration.exists())
			manager.deleteRemoteConfiguration(configuration);
		target.destroy();
		target.waitFor(10, TimeUnit.SECONDS);
		for (File file : folder.listFiles())
			file.delete();
		folder.delete();
	}

	@Test
	public void theCurrentTargetRunsCommandsAndTakesFilesOverNfs() throws Exception {
		RemoteCommandLauncher launcher = RemoteCommandLauncher.connectToCurrent();
		assertTrue(launcher.getErrorMessage(), launcher.isConnected());
		assertTrue(launcher.sendCommand("echo $((6 * 7))")); //$NON-NLS-1$
		assertEquals("42\n", launcher.getAnswer()); //$NON-NLS-1$
		launcher.disconnect();

		byte[] program = "#!/bin/sh\necho hello\n".getBytes(); //$NON-NLS-1$
		File local = File.createTempFile("program", null); //$NON-NLS-1$
		local.deleteOnExit();
		Files.write(local.toPath(), program);
		RemoteTransfer transfer = new RemoteTransfer();
		assertTrue(transfer.connect());
		assertTrue(transfer.copyToRemoteDirectory(local.getPath(), folder.getPath(), "hello", true, null)); //$NON-NLS-1$
		transfer.disconnect();
		assertArrayEquals(program, Files.readAllBytes(new File(folder, "hello").toPath())); //$NON-NLS-1$
		assertTrue(new File(folder, "hello").canExecute()); //$NON-NLS-1$
	}

	@Test
	public void withoutACurrentTargetThereIsNothingToConnectTo() throws Exception {
		manager.deleteRemoteConfiguration(configuration);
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
		IRemoteConfigurationWorkingCopy copy = configuration.getWorkingCopy();
		copy.setAttribute(PREFIX + "NFS_AS_DEFAULT_SYSTEM", false); //$NON-NLS-1$
		copy.setAttribute(PREFIX + "FTP_PORT", port); //$NON-NLS-1$
		configuration = copy.doSave();
		try {
			new RemoteTransfer().connect();
			fail("connected to no FTP server"); //$NON-NLS-1$
		} catch (RemoteTransferException e) {
			assertEquals("Connection refused", e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * A configuration of the stand-in (127.0.0.1 at <code>port</code>, login root/secret, NFS in
	 * the test's folder) applied through the type's tabs, as the Device Manager saves it.
	 */
	private IRemoteConfiguration create(final int port) throws Exception {
		return TargetConfigurations.create("stand-in", copy -> { //$NON-NLS-1$
			copy.setAttribute(PREFIX + "IP_ADDRESS", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
			copy.setAttribute(PREFIX + "TELNET_PORT", port); //$NON-NLS-1$
			copy.setAttribute(PREFIX + "REQUIRES_LOG_PASS", true); //$NON-NLS-1$
			copy.setAttribute(PREFIX + "TELNET_LOGIN", "root"); //$NON-NLS-1$ //$NON-NLS-2$
			copy.setAttribute(PREFIX + "TELNET_PASSWORD", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
			copy.setAttribute(PREFIX + "NFS_EXPORTED_DIR", folder.getPath()); //$NON-NLS-1$
			copy.setAttribute(PREFIX + "NFS_MOUNT_POINT", folder.getPath()); //$NON-NLS-1$
		});
	}
}
