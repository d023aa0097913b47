/*
 * JUnit 4 tests for setting request data and payload and for serializing to bytes; each of the
 * three methods calls Assert.fail.
 */
package com.pelviza.addp.net.message.testcases;

import org.junit.Assert;
import org.junit.Test;

public class AddpRequestMessageTest {

	@Test
	public final void testSetData() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testSetPayload() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testToByteArray() {
		Assert.fail("Not yet implemented");
	}

}
