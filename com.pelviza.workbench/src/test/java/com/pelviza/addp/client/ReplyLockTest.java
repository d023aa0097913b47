/*
 * Checks that ReplyLock drops its listener when a wait ends without a reply. A dispatcher subclass
 * counts registrations up and removals down. Creating the lock registers one listener, and a
 * 10-unit wait with nothing sent returns null. The count must then be 0 again, or every timed-out
 * wait would leave a listener behind.
 */
package com.pelviza.addp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelviza.addp.devices.MacAddress;
import com.pelviza.addp.events.AddpEventDispatcher;
import com.pelviza.addp.events.ReplyListener;

import org.junit.Test;

public class ReplyLockTest {

    @Test
    public void aWaitThatTimesOutStopsListening() throws Exception {
        final int[] listening = { 0 };
        AddpEventDispatcher dispatcher = new AddpEventDispatcher() {
            @Override
            public synchronized void registerReplyEventListener(ReplyListener l) {
                super.registerReplyEventListener(l);
                listening[0]++;
            }

            @Override
            public synchronized void removeReplyEventListener(ReplyListener l) {
                super.removeReplyEventListener(l);
                listening[0]--;
            }
        };
        ReplyLock lock = new ReplyLock(new MacAddress(new byte[] { 0x00, 0x40, (byte) 0x9D, 0x52, 0x01, 0x7A }), dispatcher);
        // Building the lock is what registers it with the dispatcher.
        assertEquals(1, listening[0]);
        assertNull(lock.waitForReply(10));
        assertEquals(0, listening[0]);
    }
}
