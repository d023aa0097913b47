package com.pelviza.lxnetes.build;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.TimeUnit;

/**
 * Runs a started process to its end: collects its standard output and standard error, waits for
 * it with a timeout and keeps its exit code.
 */
public class ProcessClosure {

	private final Process process;
	private final StringBuffer output = new StringBuffer();
	private final StringBuffer errorOutput = new StringBuffer();
	/** The exit code, or -1 while the process has not ended. */
	private int errorNumber = -1;

	public ProcessClosure(Process process) {
		this.process = process;
	}

	/**
	 * Reads both streams until the process ends or the timeout (milliseconds) runs out; a process
	 * still running then is destroyed and its error number stays -1.
	 */
	public void runBlocking(long timeout) {
		Thread outReader = read(process.getInputStream(), output);
		Thread errReader = read(process.getErrorStream(), errorOutput);
		try {
			if (process.waitFor(timeout, TimeUnit.MILLISECONDS))
				errorNumber = process.exitValue();
			else
				process.destroy();
			outReader.join();
			errReader.join();
		} catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
		}
	}

	private static Thread read(final InputStream stream, final StringBuffer buffer) {
		Thread reader = new Thread("ProcessClosure reader") { //$NON-NLS-1$
			public void run() {
				try (Reader in = new InputStreamReader(stream)) {
					char[] chars = new char[4096];
					int n;
					while ((n = in.read(chars)) > 0)
						buffer.append(chars, 0, n);
				} catch (IOException e) {
					// the stream closed with the process
				}
			}
		};
		reader.start();
		return reader;
	}

	public String getOutput() {
		return output.toString();
	}

	public String getErrorOutput() {
		return errorOutput.toString();
	}

	public int getErrorNumber() {
		return errorNumber;
	}
}
