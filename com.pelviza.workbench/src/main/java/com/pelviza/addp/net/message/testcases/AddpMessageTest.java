/*
 * JUnit 4 tests for message serialization and raw parsing; both methods call Assert.fail, so both
 * always fail.
 */
package com.pelviza.addp.net.message.testcases;

import org.junit.Assert;
import org.junit.Test;

public class AddpMessageTest {

	@Test
	public final void testToByteArray() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testParseRawAddpMessage() {
		Assert.fail("Not yet implemented");
	}

}
