/*
 * Callback taking each raw datagram payload a socket listener receives.
 */
package com.pelviza.addp.gui;

public interface ResponseHandler {

	public void handleAddpResponse(byte[] data);
}
