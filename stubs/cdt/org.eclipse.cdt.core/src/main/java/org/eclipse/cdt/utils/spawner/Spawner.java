/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.utils.spawner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A started process that can also be interrupted (SIGINT), as a Ctrl-C would. */
public class Spawner extends Process {

	private final Process process;

	Spawner(Process process) {
		this.process = process;
	}

	/** Sends SIGINT to the process. */
	public int interrupt() {
		try {
			return new ProcessBuilder("kill", "-INT", Long.toString(process.pid())).start().waitFor(); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException | InterruptedException e) {
			return -1;
		}
	}

	public OutputStream getOutputStream() {
		return process.getOutputStream();
	}

	public InputStream getInputStream() {
		return process.getInputStream();
	}

	public InputStream getErrorStream() {
		return process.getErrorStream();
	}

	public int waitFor() throws InterruptedException {
		return process.waitFor();
	}

	public int exitValue() {
		return process.exitValue();
	}

	public void destroy() {
		process.destroy();
	}

	public long pid() {
		return process.pid();
	}
}
