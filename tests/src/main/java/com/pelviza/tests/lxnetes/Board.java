package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The target stand-in (stubs/board/start.sh) started with the given options, the telnet port it
 * printed, and a new folder for the target's files (NFS: exported and mounted there); stop removes
 * the folder.
 */
class Board {

	final int port;
	final File folder;
	private final Process process;

	Board(String... options) throws IOException {
		folder = Files.createTempDirectory("target").toFile(); //$NON-NLS-1$
		List<String> command = new ArrayList<String>(Arrays.asList("sh", //$NON-NLS-1$
				new File(System.getProperty("pelviza.stubs"), "board/start.sh").getPath())); //$NON-NLS-1$ //$NON-NLS-2$
		command.addAll(Arrays.asList(options));
		process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		assertTrue(line, line != null && line.startsWith("port ")); //$NON-NLS-1$
		port = Integer.parseInt(line.substring(5));
	}

	void stop() throws InterruptedException {
		process.destroy();
		process.waitFor(10, TimeUnit.SECONDS);
		for (File file : folder.listFiles())
			file.delete();
		folder.delete();
	}
}
