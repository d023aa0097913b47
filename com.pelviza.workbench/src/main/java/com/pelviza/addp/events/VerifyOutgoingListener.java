/*
 * Marker EventListener subtype that the dispatcher calls for events of type OUTGOING.
 */
package com.pelviza.addp.events;

public interface VerifyOutgoingListener extends EventListener {

}
