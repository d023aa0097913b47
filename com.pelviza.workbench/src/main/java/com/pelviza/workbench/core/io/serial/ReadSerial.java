package com.pelviza.workbench.core.io.serial;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.core.io.ParserVTXXX;
import com.pelviza.workbench.core.io.StringWrapper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Polls the device stream and passes each chunk, as raw bytes, through the parser to the console.
 */
public class ReadSerial extends Thread {

	// read buffer size to get the serial port answer.
	private static final int MAXDATASIZE = 2048;

	private FileInputStream fin = null;
	private BufferedInputStream bufferReader;
	private byte[] buffer = null;
	private int size = 0;

	/**
	 * Static, so every instance shares it. It holds the last chunk, decoded with the platform
	 * default charset.
	 */
	public static String answer = "";
	private boolean connect;

	private PipeSerial pipe;
	private ParserVTXXX parser;

	/**
	 * Constructor with parameter the pipe, this forwards the answers to the
	 * console.
	 */
	protected ReadSerial(PipeSerial p) {
		pipe = p;

		// the serial port is not connected yet in the constructor
		connect = false;
	}

	/**
	 * this function initialize the parser
	 * 
	 * @param parser
	 *            serial parser
	 */
	protected void setParser(ParserVTXXX parser) {
		this.parser = parser;
	}

	/**
	 * this function connects with serial port
	 * 
	 * @param port
	 *            string with the port name
	 * @return true success connecting, false error connecting
	 */
	protected boolean connect(String port) throws FileNotFoundException {
		fin = new FileInputStream(port);
		bufferReader = new BufferedInputStream(fin);
		connect = true;

		if (WorkbenchPlugin.getDefault().isDebugging())
			System.out.println("Connection establish in ReadSerial: "+ connect);

		return connect;
	}

	/**
	 * this function disconnect from serial port
	 */
	protected void disconnect() throws IOException {
		// Guarded by connect, so a second call, from the thread or from JavaSerial, does nothing.
		if (connect) {
			bufferReader.close();
			fin.close();

			bufferReader = null;
			fin = null;

			connect = false;

			if (WorkbenchPlugin.getDefault().isDebugging())
				System.out.println("Conection close in ReadSerial");
		}
	}

	/**
	 * it is responsible for reads the response from serial port.
	 * 
	 * @override
	 */
	public void run() {
		try {
			buffer = new byte[MAXDATASIZE];
			while (true) {
				// read is called only when bytes are available, so it does not block, and
				// disconnect can end the loop by nulling the stream.
				if (bufferReader != null && bufferReader.available() > 0) {
					size = bufferReader.read(buffer, 0, buffer.length);
					if (size > -1 && connect) {
						answer = new String(buffer, 0, size);

						StringWrapper[] stwp = null;
						stwp = parser.parservtxxx(buffer, size);
						pipe.writeConsole(stwp);
					} else {
						disconnect();
						break;
					}
				} else {
					if (bufferReader != null)
						synchronized (this) {
							try {
								// Rechecked under the lock. It waits at most 50 ms, so new input
								// is seen within that delay without a notify.
								if (bufferReader != null
										&& bufferReader.available() == 0)
									wait(50);
							} catch (InterruptedException e) {
								WorkbenchPlugin.log(
										"Read serial port thread", e);
							}
						}
					else {
						disconnect();
						break;
					}
				}
			}
			if (WorkbenchPlugin.getDefault().isDebugging())
				System.out.println("Conection close in ReadSerial-> end of while");
		} catch (IOException e) {
			try {
				disconnect();
				if (WorkbenchPlugin.getDefault().isDebugging())
					System.out.println("Conection close in ReadSerial");
			} catch (IOException e1) {
			}
		}
	}

}
