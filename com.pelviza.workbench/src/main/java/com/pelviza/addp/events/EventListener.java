package com.pelviza.addp.events;

/**
 * A callback invoked per event; returning false makes a combined dispatch verdict false.
 */
public interface EventListener {

	public boolean handleEvent(Event e, Object... additional);

}
