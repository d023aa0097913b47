/*
 * Routes each Event to the listener list chosen by its EventType and combines the listeners'
 * boolean answers into a single verdict. postEvent either dispatches on the caller's thread or
 * places the event on a bounded queue. A daemon thread started by the constructor drains that
 * queue and runs the same dispatch. Registration, removal and dispatch are all synchronized on the
 * dispatcher, so listeners run while its lock is held.
 */
package com.pelviza.addp.events;

import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AddpEventDispatcher implements Runnable {

	/**
	 * Listeners of each kind are called in list order, which is registration order.
	 */
	private LinkedList<VerifyIncommingListener> inList;
	private LinkedList<VerifyOutgoingListener> outList;
	private LinkedList<ReplyListener> replyList;

	/**
	 * Filled by asynchronous postEvent calls and emptied only by the dispatcher thread in run.
	 */
	private BlockingQueue<Event> queue;

	public AddpEventDispatcher() {
		this.inList = new LinkedList<VerifyIncommingListener>();
		this.outList = new LinkedList<VerifyOutgoingListener>();
		this.replyList = new LinkedList<ReplyListener>();

		// The queue holds 512 events; offer returns false when it is full instead of
		// blocking.
		this.queue = new ArrayBlockingQueue<Event>(512);

		// The thread is started last so the lists and queue already exist when run first reads
		// them. Marking it as a daemon lets the JVM exit while it waits.
		Thread t = new Thread(this, "Event Dispatcher Thread");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void registerIncommingVerifyEventListener(VerifyIncommingListener l) {
		this.inList.addLast(l);
	}

	public synchronized void registerOutgoingVerifyEventListener(VerifyOutgoingListener l) {
		this.outList.add(l);
	}

	public synchronized void registerReplyEventListener(ReplyListener l) {
		this.replyList.add(l);
	}

	/**
	 * Removes the first listener that is equal to l and does nothing if none is registered.
	 */
	public synchronized void removeReplyEventListener(ReplyListener l) {
		this.replyList.remove(l);
	}

	public synchronized void removeIncommingEventListener(VerifyIncommingListener l) {
		this.inList.remove(l);
	}

	public synchronized void removeOutgoingEventListener(VerifyOutgoingListener l) {
		this.outList.remove(l);
	}

	/**
	 * A synchronous post returns the listeners' combined verdict. An asynchronous post returns
	 * only whether the queue took the event, and the verdict later computed in run is discarded.
	 */
	public synchronized boolean postEvent(Event e, boolean asynchronous) {
		if (!asynchronous) {
			return this.sync_post(e);
		}
		return this.queue.offer(e);

	}

	/**
	 * Loops forever; an interrupt is printed and the loop keeps waiting.
	 */
	public void run() {
		while (true) {
			try {

				// take blocks outside the lock, so registrations and synchronous posts still
				// proceed while the queue is empty.
				Event e = this.queue.take();
				this.sync_post(e);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only if every listener of the event's type returns true. Every listener is
	 * still called after one refuses, and an empty list gives true. For example, answers true then
	 * false give false. A null type makes the switch throw NullPointerException.
	 */
	private synchronized boolean sync_post(Event e) {

		boolean pass = true;
		switch (e.type) {
			case INCOMMING:
				for (int i = 0; i < this.inList.size(); i++) {
					if (!this.inList.get(i).handleEvent(e))
						pass = false;
				}
				break;
			case OUTGOING:
				for (int i = 0; i < this.outList.size(); i++) {
					if (!this.outList.get(i).handleEvent(e))
						pass = false;
				}
				break;
			case REPLY:
				for (int i = 0; i < this.replyList.size(); i++) {
					if (!this.replyList.get(i).handleEvent(e))
						pass = false;
				}
				break;
		}
		return pass;
	}
}
