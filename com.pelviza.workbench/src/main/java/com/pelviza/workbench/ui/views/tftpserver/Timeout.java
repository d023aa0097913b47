package com.pelviza.workbench.ui.views.tftpserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/*
 * This is a thread object that will resend a packet if we do not receieve an ack 
 * from the client after sending a data packet.
 */
public class Timeout implements Runnable {
	TFTPServer server;
	int timeout;
	InetAddress in;
	int port;
	/**
	 * volatile so the loop sees stop() called from another thread.
	 */
	volatile boolean resend;
	DatagramPacket toSend;
	int attempt = 0;
	
	/**
	 * This constructor builds a Timeout object  
	 * @param s the server used to send the packet
	 * @param tout the time to wait between resends, in milliseconds
	 * @param ina the client address
	 * @param p the client port
	 * @param pack the packet to resend
	 */
	public Timeout(TFTPServer s, int tout, InetAddress ina, int p, 
			DatagramPacket pack) {
		this.server = s;
		this.timeout = tout;
		this.in = ina;
		this.port = p;
		this.toSend = pack;
		this.resend = true;
	}
	
	
	/**
	 * Resends the packet up to 10 times, then aborts the transfer
	 * if it was not stopped in the meantime
	 */
	public void run() {
		try {
			// At most 10 sends including the first; with a 1000 ms timeout the transfer is aborted
			// about 10 s after the first send.
			while (resend && attempt < 10) {
				attempt++;
				send();
				try {
						Thread.sleep(timeout);   // sleeps, resends
				} catch (InterruptedException e) {
						e.printStackTrace();
				}
			}
			// resend still true means stop() never came, so no ack was seen.
			if (resend) {
				server.abortTransfer(in, port);
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			if (resend) {
				try {
					server.abortTransfer(in, port);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * Sets the resend field, which makes the thread stop trying to send the 
	 * DatagramPacket again
	 *
	 */
	public synchronized void stop() {
		resend = false;
	}
	
	/**
	 * Sends the DatagramPacket again if resend is true
	 * @throws IOException
	 */
	 private synchronized void send() throws IOException {
		// Checked again under the lock because stop() may run during the sleep; stop() cannot
		// return while a send is in progress.
		if (!resend) return;
		server.send(toSend);
	}
}
