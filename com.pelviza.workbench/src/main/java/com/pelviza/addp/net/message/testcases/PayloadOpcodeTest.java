/*
 * JUnit 4 tests for an opcode's int value, its length and its parsing; all three methods fail
 * through Assert.fail.
 */
package com.pelviza.addp.net.message.testcases;

import org.junit.Assert;
import org.junit.Test;

public class PayloadOpcodeTest {

	@Test
	public final void testIntValue() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testLength() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testParesePayloadOpcode() {
		Assert.fail("Not yet implemented");
	}

}
