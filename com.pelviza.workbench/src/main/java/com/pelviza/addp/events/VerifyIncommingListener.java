/*
 * Marker EventListener subtype that the dispatcher calls for events of type INCOMMING.
 */
package com.pelviza.addp.events;

public interface VerifyIncommingListener extends EventListener {

}
