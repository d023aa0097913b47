/*
 * JUnit 4 tests for reply payload access and raw data parsing; both methods end in Assert.fail and
 * always fail.
 */
package com.pelviza.addp.net.message.testcases;

import org.junit.Assert;
import org.junit.Test;

public class AddpReplyMessageTest {

	@Test
	public final void testGetPayload() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testParseRawMessageData() {
		Assert.fail("Not yet implemented");
	}

}
