package com.pelviza.addp.client;

import com.pelviza.addp.devices.Device;
import com.pelviza.addp.devices.MacAddress;
import com.pelviza.addp.events.AddpEventDispatcher;
import com.pelviza.addp.events.Event;
import com.pelviza.addp.events.ReplyListener;
import com.pelviza.addp.net.message.AddpMessage;

/**
 * A lock that listens for specific ADDP replies and keeps calling thread waiting
 * until there is a reply.
 */
public class ReplyLock implements ReplyListener {

    /** The device to wait on. */
    private MacAddress dev;
    /** The event dispatcher to use. */
    private AddpEventDispatcher dispatcher;
    /** The reply to send back. */
    private AddpMessage msg;
    /** The lock itself that is used to trigger. */
    private Object lock = new Object();

    /**
     *
     * The {@link ReplyLock} constructor.
     *
     * @param dev
     *      The device to wait on
     * @param ed
     *      The dispatcher to register with
     */
    public ReplyLock(final MacAddress dev, final AddpEventDispatcher ed) {
        this.dev = dev;
        this.dispatcher = ed;
        dispatcher.registerReplyEventListener(this);
    }

    /**
     *
     * Actually wait for a reply.
     *
     * @param timeout
     *      The amount of time to wait for a reply.
     * @return
     *      The reply message or null if failed.
     */
    public AddpMessage waitForReply(long timeout) {
        // The lock listens from its construction, so a reply that comes before this wait is kept.
        synchronized (lock) {
            try {
                // This returns on notify or timeout. A timeout of 0 waits until notified, as
                // Object.wait does.
                if (msg == null) {
                    lock.wait(timeout);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        // The wait is over, with or without a reply, so the lock stops listening.
        dispatcher.removeReplyEventListener(this);
        return msg;
    }

    /**
     *
     * Check if the given event is the right one and then notify the lock.
     *
     * @param event
     *      The event to check.
     * @param additional The extra details that came with the event.
     * @return
     *      {@code true} Always
     */
    public boolean handleEvent(Event event, Object... additional) {
        AddpMessage m = event.getAddpMessage();
        Device tar = m.getDevice();
        MacAddress mc = tar.getMacAddress();
        // Only replies from dev wake the waiter. msg is set under the lock before notify, so a reply
        // that arrives before wait starts is returned without waiting.
        if (mc.equals(dev)) {
            synchronized (lock) {
                msg = event.getAddpMessage();
                lock.notify();
            }
        }
        return true;
    }
}
