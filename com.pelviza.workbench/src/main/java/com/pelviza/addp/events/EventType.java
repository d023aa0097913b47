/*
 * Three categories, each selecting one of the dispatcher's listener lists.
 */
package com.pelviza.addp.events;

public enum EventType {
	INCOMMING, OUTGOING, REPLY
}
