/*
 * Stand-in for CDT (org.eclipse.cdt.debug.mi.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.mi.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.core.cdi.CDIException;

/**
 * A gdb in MI mode, which does the stand-in debugger's work (CDT's own gdb/mi driver is not
 * rebuilt): a command goes to gdb's input with a token and waits for gdb's result record with that
 * token; a reader thread hands gdb's asynchronous records (*running, *stopped, =...) to the
 * listener, and null once gdb has ended.
 */
public class MISession {

	private static final Pattern RESULT = Pattern.compile("(\\d+)(\\^.*)"); //$NON-NLS-1$

	private final Process gdb;
	private final Writer input;
	private final Map<Integer, String> results = new HashMap<Integer, String>();
	private int token;
	private boolean ended;

	/** Starts gdb with this command line. */
	public MISession(String[] command, Consumer<String> listener) throws IOException {
		gdb = new ProcessBuilder(command).redirectErrorStream(true).start();
		input = new OutputStreamWriter(gdb.getOutputStream());
		Thread reader = new Thread(() -> read(listener), "gdb/mi"); //$NON-NLS-1$
		reader.setDaemon(true);
		reader.start();
	}

	private void read(Consumer<String> listener) {
		try (BufferedReader output = new BufferedReader(new InputStreamReader(gdb.getInputStream()))) {
			for (String line; (line = output.readLine()) != null;) {
				Matcher result = RESULT.matcher(line);
				if (result.matches()) {
					synchronized (this) {
						results.put(Integer.valueOf(result.group(1)), result.group(2));
						notifyAll();
					}
				} else if (line.startsWith("*") || line.startsWith("=")) //$NON-NLS-1$ //$NON-NLS-2$
					listener.accept(line);
			}
		} catch (IOException e) {
			// gdb's output closed as it ended
		}
		synchronized (this) {
			ended = true;
			notifyAll();
		}
		listener.accept(null);
	}

	/** Sends the MI command and returns gdb's result record; an error record throws gdb's message. */
	public synchronized String command(String command) throws CDIException {
		Integer id = Integer.valueOf(++token);
		try {
			input.write(id + command + "\n"); //$NON-NLS-1$
			input.flush();
			while (!results.containsKey(id) && !ended)
				wait();
		} catch (IOException | InterruptedException e) {
			throw new CDIException(command + ": " + e.getMessage()); //$NON-NLS-1$
		}
		String result = results.remove(id);
		if (result == null)
			throw new CDIException(command + ": gdb has ended"); //$NON-NLS-1$
		if (result.startsWith("^error")) //$NON-NLS-1$
			throw new CDIException(value(result, "msg")); //$NON-NLS-1$
		return result;
	}

	/** Tells gdb to end, without waiting for it: it ends the program it debugs first. */
	public synchronized void exit() {
		try {
			input.write("-gdb-exit\n"); //$NON-NLS-1$
			input.flush();
		} catch (IOException e) {
			// gdb has ended already
		}
	}

	/** The first value of the field in the MI record (at any depth), unquoted; null when it has none. */
	public static String value(String record, String field) {
		Matcher value = Pattern.compile("[,{]" + field + "=\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(record); //$NON-NLS-1$ //$NON-NLS-2$
		return value.find() ? value.group(1).replace("\\n", "\n").replace("\\\"", "\"").replace("\\\\", "\\") : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
