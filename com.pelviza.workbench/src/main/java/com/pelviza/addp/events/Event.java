/*
 * Pairs an AddpMessage with an EventType. The dispatcher reads the type directly to pick the
 * listener list, and it inherits Decoratable with Object type arguments.
 */
package com.pelviza.addp.events;

import com.pelviza.addp.net.message.AddpMessage;
import com.pelviza.addp.utils.Decoratable;

public class Event extends Decoratable<Object, Object> {

	protected AddpMessage addpMessage;
	protected EventType type;

	public Event(AddpMessage addpMessage, EventType type) {
		this.addpMessage = addpMessage;
		this.type = type;
	}

	public AddpMessage getAddpMessage() {
		return this.addpMessage;
	}

	public EventType getType() {
		return this.type;
	}

}
