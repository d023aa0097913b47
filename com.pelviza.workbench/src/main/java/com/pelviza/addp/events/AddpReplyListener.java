package com.pelviza.addp.events;

/**
 * Declares an empty interface with no methods or constants.
 */
public interface AddpReplyListener {

}
