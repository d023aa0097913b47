/*
 * JUnit 4 tests for the incoming and outgoing getters and for run and start; each of the four
 * methods calls Assert.fail and so always fails.
 */
package com.pelviza.addp.net.testcases;

import org.junit.Assert;
import org.junit.Test;

public class IOTest {

	@Test
	public final void testGetIncomming() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetOutgoing() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testRun() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testStart() {
		Assert.fail("Not yet implemented");
	}

}
