/*
 * JUnit 4 tests for payload value access, the error code and message getters, byte serialization
 * and raw parsing. All six methods call Assert.fail with a fixed text, so every run reports six
 * failures.
 */
package com.pelviza.addp.net.message.testcases;

import org.junit.Assert;
import org.junit.Test;

public class AddpPayloadTest {

	@Test
	public final void testGetValue() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetValue() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetErrorCode() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetMessage() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testToByteArray() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testParseRawPayload() {
		Assert.fail("Not yet implemented");
	}

}
