package com.pelviza.tests.lxnetes;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.gdb.GDBConsole;

import org.eclipse.cdt.utils.spawner.Spawner;
import org.junit.Test;

/**
 * The GDB console runs its program through CDT's process factory and reads its answers up to
 * the prompt.
 */
public class GDBConsoleTest {

	@Test
	public void consoleRunsTheProgramAndReadsItsAnswer() throws Exception {
		GDBConsole console = new GDBConsole("sh", new String[0]); //$NON-NLS-1$
		assertTrue(console.startConsole() instanceof Spawner);
		try {
			console.newCommand("echo answer-of-the-shell; printf '" + GDBConsole.PROMPT + "'", GDBConsole.PROMPT, 10000); //$NON-NLS-1$ //$NON-NLS-2$
			assertThat(console.answer, containsString("answer-of-the-shell")); //$NON-NLS-1$
		} finally {
			console.stopConsole();
		}
	}
}
