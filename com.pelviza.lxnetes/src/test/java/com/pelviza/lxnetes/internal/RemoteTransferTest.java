package com.pelviza.lxnetes.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RemoteTransfer with a target configuration, the way a launch copies its program to the
 * target: over NFS (the target stand-in's shell, the exported folder and the mount point the
 * same local folder) and over FTP (an FTP server on 127.0.0.1).
 */
public class RemoteTransferTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void nfsUploadsAndDownloadsAFileAndAFolder() throws Exception {
		File nfs = folder.newFolder("nfs"); //$NON-NLS-1$
		File remote = folder.newFolder("remote"); //$NON-NLS-1$
		// a staging copy left by a transfer that broke off
		Field staging = RemoteTransfer.class.getDeclaredField("tempName"); //$NON-NLS-1$
		staging.setAccessible(true);
		try (TargetStandIn target = new TargetStandIn()) {
			target.configuration.set("NFS_EXPORTED_DIR", nfs.getPath()).set("NFS_MOUNT_POINT", nfs.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
			RemoteTransfer transfer = new RemoteTransfer(target.configuration);
			Files.write(new File(nfs, (String) staging.get(transfer)).toPath(), "old".getBytes()); //$NON-NLS-1$
			assertTrue(transfer.connect());
			roundTrip(transfer, remote.getPath());
			assertFalse(transfer.disconnect());
		}
		assertEquals(1, nfs.list().length);
	}

	@Test
	public void anNfsUploadWithoutForceWritesANewFileAndRefusesAnExistingOne() throws Exception {
		File nfs = folder.newFolder("nfs"); //$NON-NLS-1$
		File remote = folder.newFolder("remote"); //$NON-NLS-1$
		File program = folder.newFile("program"); //$NON-NLS-1$
		try (TargetStandIn target = new TargetStandIn()) {
			target.configuration.set("NFS_EXPORTED_DIR", nfs.getPath()).set("NFS_MOUNT_POINT", nfs.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
			RemoteTransfer transfer = new RemoteTransfer(target.configuration);
			assertTrue(transfer.connect());
			assertTrue(transfer.copyToRemoteDirectory(program.getPath(), remote.getPath(), "program", false, null)); //$NON-NLS-1$
			try {
				transfer.copyToRemoteDirectory(program.getPath(), remote.getPath(), "program", false, null); //$NON-NLS-1$
				fail("overwrote " + remote + "/program"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (RemoteTransferException e) {
				assertTrue(e.getMessage(), e.getMessage().endsWith("already exists.")); //$NON-NLS-1$
			}
			transfer.disconnect();
		}
		assertTrue(new File(remote, "program").isFile()); //$NON-NLS-1$
	}

	@Test
	public void ftpUploadsAndDownloadsAFileAndAFolder() throws Exception {
		File root = folder.newFolder("ftp"); //$NON-NLS-1$
		new File(root, "remote").mkdir(); //$NON-NLS-1$
		FtpServer server = ftpServer(root);
		try {
			RemoteTransfer transfer = new RemoteTransfer(ftpConfiguration("secret")); //$NON-NLS-1$
			assertTrue(transfer.connect());
			roundTrip(transfer, "/remote"); //$NON-NLS-1$
			assertFalse(transfer.disconnect());
		} finally {
			server.stop();
		}
		assertTrue(new File(root, "remote/program").isFile()); //$NON-NLS-1$
	}

	@Test
	public void aRefusedFtpLoginGivesTheServersReply() throws Exception {
		FtpServer server = ftpServer(folder.getRoot());
		try {
			new RemoteTransfer(ftpConfiguration("wrong")).connect(); //$NON-NLS-1$
			fail("logged in with a wrong password"); //$NON-NLS-1$
		} catch (RemoteTransferException e) {
			assertEquals("Remote Transfer Exception: FTP transfer (127.0.0.1). 530 Authentication failed.", e.getMessage()); //$NON-NLS-1$
		} finally {
			server.stop();
		}
	}

	@Test
	public void aMissingRemoteFileIsAnError() throws Exception {
		File nfs = folder.newFolder("nfs"); //$NON-NLS-1$
		try (TargetStandIn target = new TargetStandIn()) {
			target.configuration.set("NFS_EXPORTED_DIR", nfs.getPath()).set("NFS_MOUNT_POINT", nfs.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
			RemoteTransfer transfer = new RemoteTransfer(target.configuration);
			transfer.connect();
			String missing = folder.getRoot().getPath() + "/missing"; //$NON-NLS-1$
			try {
				transfer.copyToLocalDirectory(missing, folder.getRoot().getPath() + "/copy", -1, null); //$NON-NLS-1$
				fail("copied " + missing); //$NON-NLS-1$
			} catch (RemoteTransferException e) {
				assertEquals("Remote Transfer Error (127.0.0.1). Remote path " + missing + " does not exist.", e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			transfer.disconnect();
		}
	}

	/**
	 * A file and a folder holding a file, copied to the remote folder <code>remote</code> and
	 * back, the folder then deleted there.
	 */
	private void roundTrip(RemoteTransfer transfer, String remote) throws Exception {
		byte[] program = new byte[30000];
		Arrays.fill(program, (byte) 0x7f);
		File local = folder.newFolder("local"); //$NON-NLS-1$
		Files.write(new File(local, "program").toPath(), program); //$NON-NLS-1$
		new File(local, "data/etc").mkdirs(); //$NON-NLS-1$
		Files.write(new File(local, "data/etc/settings").toPath(), "rate=9600\n".getBytes()); //$NON-NLS-1$ //$NON-NLS-2$

		assertTrue(transfer.copyToRemoteDirectory(local.getPath() + "/program", remote, "program", true, null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(transfer.copyToRemoteDirectory(local.getPath() + "/data", remote, "data", true, null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(transfer.remoteFileExists(remote, "program")); //$NON-NLS-1$
		assertTrue(transfer.remoteDirExists(remote, "data")); //$NON-NLS-1$

		File back = folder.newFolder("back"); //$NON-NLS-1$
		assertTrue(transfer.copyToLocalDirectory(remote + "/program", back.getPath() + "/program", -1, null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(transfer.copyToLocalDirectory(remote + "/data", back.getPath() + "/data", -1, null)); //$NON-NLS-1$ //$NON-NLS-2$
		assertArrayEquals(program, Files.readAllBytes(new File(back, "program").toPath())); //$NON-NLS-1$
		assertEquals("rate=9600\n", new String(Files.readAllBytes(new File(back, "data/etc/settings").toPath()))); //$NON-NLS-1$ //$NON-NLS-2$

		assertTrue(transfer.deleteRemoteFile(remote, "data")); //$NON-NLS-1$
		assertFalse(transfer.remoteDirExists(remote, "data")); //$NON-NLS-1$
	}

	/** An FTP server on a free port of 127.0.0.1 with the user "target", its password "secret". */
	private FtpServer ftpServer(File root) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1"); //$NON-NLS-1$
		listener.setPort(0);
		factory.addListener("default", listener.createListener()); //$NON-NLS-1$
		BaseUser user = new BaseUser();
		user.setName("target"); //$NON-NLS-1$
		user.setPassword("secret"); //$NON-NLS-1$
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(Arrays.asList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		ftpPort = factory.getListener("default").getPort(); //$NON-NLS-1$
		return server;
	}

	private int ftpPort;

	private TargetStandIn.Configuration ftpConfiguration(String password) {
		return new TargetStandIn.Configuration().set("IP_ADDRESS", "127.0.0.1") //$NON-NLS-1$ //$NON-NLS-2$
				.set("NFS_AS_DEFAULT_SYSTEM", false).set("FTP_PORT", ftpPort) //$NON-NLS-1$ //$NON-NLS-2$
				.set("FTP_REQUIRES_LOG_PASS", true).set("FTP_LOGIN", "target").set("FTP_PASSWORD", password); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
