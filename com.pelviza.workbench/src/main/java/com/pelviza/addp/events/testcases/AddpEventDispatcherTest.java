/*
 * Test class that implements all three listener interfaces, so a single instance can be registered
 * in every dispatcher list.
 */
package com.pelviza.addp.events.testcases;

import com.pelviza.addp.events.Event;
import com.pelviza.addp.events.ReplyListener;
import com.pelviza.addp.events.VerifyIncommingListener;
import com.pelviza.addp.events.VerifyOutgoingListener;

import org.junit.Assert;
import org.junit.Test;

public class AddpEventDispatcherTest implements VerifyIncommingListener, VerifyOutgoingListener,
		ReplyListener {

	private boolean flag1;
	private boolean flag2;
	private boolean flag3;

	@Test
	public final void testPostEvent() {
		Assert.fail("Not yet implemented");
	}

	/**
	 * Always returns false, so any synchronous post this listener receives would report false.
	 */
	public boolean handleEvent(Event e, Object... additional) {
		return false;
	}

}
