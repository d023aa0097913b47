/*
 * Marker EventListener subtype that the dispatcher calls for events of type REPLY.
 */
package com.pelviza.addp.events;

public interface ReplyListener extends EventListener {

}
