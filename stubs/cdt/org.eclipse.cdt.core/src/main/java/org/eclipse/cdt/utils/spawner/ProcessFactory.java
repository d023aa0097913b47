/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.utils.spawner;

import java.io.IOException;

/** Starts processes as {@link Spawner}s. */
public class ProcessFactory {

	private static final ProcessFactory factory = new ProcessFactory();

	public static ProcessFactory getFactory() {
		return factory;
	}

	public Process exec(String[] cmdarray) throws IOException {
		return new Spawner(new ProcessBuilder(cmdarray).start());
	}
}
