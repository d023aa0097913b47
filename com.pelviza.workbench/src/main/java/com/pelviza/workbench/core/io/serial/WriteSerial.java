package com.pelviza.workbench.core.io.serial;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.core.io.ParserVTXXX;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes queued commands to the device on its own thread and sleeps between them until
 * JavaSerial.write wakes it.
 */
public class WriteSerial extends Thread {

	private static final int MAXDATASIZE = 1024;

	private FileOutputStream fout = null;

	private BufferedOutputStream bufferOutput;

	String command = null;

	private boolean connect;

	/**
	 * Starts true, so the thread waits in writeWait until the first write.
	 */
	protected boolean threadWriteSuspended = true;

	private ParserVTXXX parser;

	/**
	 * constructor without parameters.
	 */
	public WriteSerial() {

		// the serial port is not connected yet in the constructor
		connect = false;
	}

	/**
	 * this function initialize a parser
	 */
	protected void setParser(ParserVTXXX parser) {
		this.parser = parser;
	}

	/**
	 * this function take a new command to write the serial port.
	 * 
	 * @param command
	 * @param state
	 */
	public synchronized void newCommand(String command, int state) {
		// The state is set when the command is queued, before its bytes are written, so the answer
		// read afterwards is parsed under that state.
		parser.setState(state);
		this.command = command;
	}

	/**
	 * this function open the connection with the serial port.
	 * 
	 * @param port
	 */
	protected boolean connect(String port) throws FileNotFoundException {
		fout = new FileOutputStream(port);
		bufferOutput = new BufferedOutputStream(fout);
		connect = true;

		if (WorkbenchPlugin.getDefault().isDebugging())
			System.out.println("Connection establish in WriteSerial: "
					+ connect);

		return connect;
	}

	/**
	 * this function close the connection with the serial port
	 */
	protected void disconnect() throws IOException {
		// connect is cleared before the wake-up, so the loop in run exits instead of waiting
		// again.
		connect = false;
		bufferOutput.close();
		fout.close();
		threadWriteSuspended = false;
		synchronized (this) {
			notify();
		}

		if (WorkbenchPlugin.getDefault().isDebugging())
			System.out.println("Conection close in WriteSerial");
	}

	/**
	 * this function execute the thread.
	 * 
	 * @override
	 */
	public void run() {
		byte[] buffer = null;
		int numBytes;
		try {
			buffer = new byte[MAXDATASIZE];
			while (connect) {
				numBytes = -1;
				String pending;
				synchronized (this) {
					pending = command;
					command = null;
				}
				if (pending != null) {
					// The whole command is written in one call, using the platform default
					// charset; MAXDATASIZE does not limit it.
					buffer = pending.getBytes();
					numBytes = buffer.length;
					if (numBytes > -1) {
						bufferOutput.write(buffer, 0, numBytes);
						bufferOutput.flush();
					}
					// Toggles back to suspended after a send, pairing with the toggle in
					// JavaSerial.write.
					synchronized (this) {
						threadWriteSuspended = !threadWriteSuspended;
					}
					writeWait();
				} else
					writeWait();
			}
			if (WorkbenchPlugin.getDefault().isDebugging())
				System.out.println("Conection close in WriteSerial-> end of while");
		} catch (IOException e) {
			try {
				disconnect();
				if (WorkbenchPlugin.getDefault().isDebugging())
					System.out.println("Conection close in WriteSerial");
			} catch (IOException e1) {
			}
		}
	}

	/**
	 * this function suspends the thread while the ready serial port writes the
	 * response
	 */
	private void writeWait() {
		try {
			synchronized (this) {
				// Loops, so a wake-up that leaves the flag set keeps waiting. An interrupt is
				// logged and the run loop calls this again.
				while (threadWriteSuspended)
					wait();
			}
		} catch (InterruptedException e) {
			WorkbenchPlugin.log("Write serial port thread", e);
		}
	}
}
