/*
 * Passes each non-empty datagram received on one socket to a ResponseHandler until receive throws,
 * for example when the socket is closed; that exception ends the loop silently.
 */
package com.pelviza.addp.gui;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class AddpSocketListener implements Runnable {

	ResponseHandler responseHandler;
	DatagramSocket socket;
	
	public AddpSocketListener(ResponseHandler responseHandler, DatagramSocket socket) {
		this.responseHandler = responseHandler;
		this.socket = socket;
	}
	
	public void run() {
		byte[] inputBuffer = new byte[7*1024];
		DatagramPacket packet = new DatagramPacket(inputBuffer, inputBuffer.length);
		try {
			while (true) {
				socket.receive(packet);
				if (packet.getLength() == 0) continue;
				int numBytes = packet.getLength();
				// Copied out because the next receive reuses the buffer.
				byte received[] = new byte[numBytes];
				System.arraycopy(inputBuffer, 0, received, 0, numBytes);
				responseHandler.handleAddpResponse(received);	
			}
		}
		catch (Exception e) {
			
		}
	}
}
