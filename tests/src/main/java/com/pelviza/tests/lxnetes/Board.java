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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The target stand-in (stubs/board, on a free port) made the current target in the UI
 * thread, as the Device Manager does, with NFS transfers in a folder of its own (exported folder and
 * mount point; {@link #stop()} removes it).
 */
class Board {

	final RemoteConfigurationsManager manager = RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager();
	final File folder;
	final int port;
	/** The current target's configuration; a test that saves a working copy of it puts the copy's result here. */
	IRemoteConfiguration configuration;
	private final Process target;

	Board() throws Exception {
		this(null, null);
	}

	/** A board whose sessions ask for this login and password (none when null); the configuration gives them. */
	Board(String login, String password) throws Exception {
		folder = Files.createTempDirectory("board").toFile(); //$NON-NLS-1$
		List<String> command = new ArrayList<>(List.of("sh", new File(System.getProperty("pelviza.stubs"), "board/start.sh").getPath())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (login != null)
			command.addAll(List.of("--login", login, "--password", password)); //$NON-NLS-1$ //$NON-NLS-2$
		target = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(target.getInputStream())).readLine();
		assertTrue(line, line != null && line.startsWith("port ")); //$NON-NLS-1$
		port = Integer.parseInt(line.substring(5));
		configuration = TargetConfigurations.create("board", copy -> { //$NON-NLS-1$
			copy.setAttribute(TargetConfigurations.PREFIX + "IP_ADDRESS", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
			copy.setAttribute(TargetConfigurations.PREFIX + "TELNET_PORT", port); //$NON-NLS-1$
			copy.setAttribute(TargetConfigurations.PREFIX + "NFS_EXPORTED_DIR", folder.getPath()); //$NON-NLS-1$
			copy.setAttribute(TargetConfigurations.PREFIX + "NFS_MOUNT_POINT", folder.getPath()); //$NON-NLS-1$
			if (login != null) {
				copy.setAttribute(TargetConfigurations.PREFIX + "REQUIRES_LOG_PASS", true); //$NON-NLS-1$
				copy.setAttribute(TargetConfigurations.PREFIX + "TELNET_LOGIN", login); //$NON-NLS-1$
				copy.setAttribute(TargetConfigurations.PREFIX + "TELNET_PASSWORD", password); //$NON-NLS-1$
			}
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
}
