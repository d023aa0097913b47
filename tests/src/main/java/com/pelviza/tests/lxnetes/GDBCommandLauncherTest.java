/*
 * Tests GDBCommandLauncher against the test SDK: a successful start followed by a register write
 * that gdb reads back, then two failed starts, one with an SDK folder that has no server and one
 * with the server's port already taken. Each test gets its own launcher, and the After method
 * stops it and restores the SDK preference that aMissingServerIsReported changes.
 */
package com.pelviza.tests.lxnetes;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.gdb.GDBCommandLauncher;
import com.pelviza.tests.UI;
import com.pelviza.tests.build.LxNETESProjects;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * The GDB/J-Link launcher against the SDK stand-in: its J-Link GDB server (debuggers/jlink/startGDB,
 * gdbserver on localhost:2331) and arm-linux-gdb with the platform's GDB init file.
 */
public class GDBCommandLauncherTest {

	/**
	 * Platform name and GDB init file from the SDK's J-Link debugger folder.
	 */
	private final GDBCommandLauncher launcher = new GDBCommandLauncher("cwme9210js", //$NON-NLS-1$
			new File(LxNETESProjects.SDK, "debuggers/jlink/cwme9210js.gdbinit")); //$NON-NLS-1$

	@After
	public void stop() {
		// Runs after failed starts too, and after the explicit stop in the first test.
		launcher.stop();
		LxNETESProjects.useSDK();
	}

	@Test
	public void startRunsServerAndGdbOnTheTargetAndStopEndsThem() {
		LxNETESProjects.useSDK();
		boolean started = launcher.start();
		assertTrue(launcher.getErrorMessage(), started);
		// Writes 0x1F at 0x40000000; gdb's x then shows that word as 0x0000001f.
		assertTrue(launcher.writeRegisterValue("40000000", 4, "1F", 0)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(launcher.sendCommand("x 0x40000000")); //$NON-NLS-1$
		assertThat(launcher.getAnswer(), containsString("0x0000001f")); //$NON-NLS-1$
		launcher.stop();
		assertFalse(launcher.isRunning());
		// Once stopped, commands fail and the launcher's error message is set to the connect
		// failure checked below.
		assertFalse(launcher.sendCommand("x 0x40000000")); //$NON-NLS-1$
		assertEquals("Unable to connect to target device", launcher.getErrorMessage()); //$NON-NLS-1$
	}

	@Test
	public void aMissingServerIsReported() throws Exception {
		// An empty temporary folder as the SDK, so start finds no J-Link server.
		LxnetesPlugin.getDefault().setLxNETESDirPreference(Files.createTempDirectory("no-sdk").toString()); //$NON-NLS-1$
		// start reports the failure in a dialog, so another thread waits for it by title and
		// closes it; dialog.get() rethrows anything that thread failed with.
		CompletableFuture<Void> dialog = CompletableFuture.runAsync(() -> {
			Shell server = LxNETESProjects.shell("J-Link GDB Server"); //$NON-NLS-1$
			UI.run(server::close);
		});
		assertFalse(launcher.start());
		dialog.get();
		// The message is the prefix with nothing after it.
		assertEquals("Error initializing GDB JLink server: ", launcher.getErrorMessage()); //$NON-NLS-1$
	}

	@Test
	public void aServerRefusedItsPortIsReported() throws Exception {
		LxNETESProjects.useSDK();
		// Port 2331 is held on loopback only until the try block ends, after start has returned.
		try (ServerSocket taken = new ServerSocket(2331, 1, InetAddress.getLoopbackAddress())) {
			assertFalse(launcher.start());
		}
		String error = launcher.getErrorMessage();
		assertThat(error, containsString("Error initializing GDB JLink server: ")); //$NON-NLS-1$
		assertThat(error, containsString("Address already in use")); //$NON-NLS-1$
	}
}
