package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertTrue;

import com.pelviza.tests.UI;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The target stand-in (stubs/board) on a free port, made the current target (no login, NFS in a
 * folder of its own) in the UI thread, as the Device Manager does; {@link #stop()} deletes the
 * configuration, stops the board and removes the folder.
 */
class Board {

	final RemoteConfigurationsManager manager = RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager();
	final File folder;
	final int port;
	IRemoteConfiguration configuration;
	private final Process process;

	Board() throws Exception {
		folder = Files.createTempDirectory("board").toFile(); //$NON-NLS-1$
		process = new ProcessBuilder("sh", new File(System.getProperty("pelviza.stubs"), "board/start.sh").getPath()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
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

	void stop() throws Exception {
		if (configuration.exists())
			manager.deleteRemoteConfiguration(configuration);
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
		Files.walk(folder.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
	}
}
