package com.pelviza.workbench.core.io.serial;

import com.pelviza.workbench.WorkbenchPlugin;
import com.pelviza.workbench.core.io.ParserVTXXX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drives a Linux serial device as plain files. An external command sets the line parameters, and a
 * lock file in the given directory marks ownership. One reader thread and one writer thread share
 * a single parser.
 */
public class JavaSerial {
	public static String[] BAUDRATES_OPTIONS = new String[] { "1200", "2400",
			"4800", "9600", "19200", "38400", "57600", "115200" };

	public static String[] DATA_BITS_OPTIONS = new String[] { "5", "6", "7", "8" };

	public static String[] STOP_BITS_OPTIONS = new String[] { "1", "2" };

	public static String[] PARITY_OPTIONS = new String[] { "None", "Odd",
			"Even" };

	public static String[] FLOW_CONTROL_OPTIONS = new String[] { "None",
			"Hardware" };

	public static String BAUDRATE_MOD = "-b";

	public static String SERIAL_PORT_MOD = "-d";

	public static String DATA_BITS_MOD = "-n";

	public static String STOP_BITS_MOD = "-s";

	public static String PARITY_MOD = "-p";

	public static String FLOW_CONTROL_MOD = "-h";

	public static String LOCK_FILE_PREFIX = "LCK..";

	/**
	 * Runs through sh so that $$ is the shell's own PID. The ps lines are cut to "PID PPID" and
	 * the line starting with that PID is kept. Its parent is printed, which is the Java process
	 * that started the shell.
	 */
	public static String[] GET_PID = new String[] { "sh", "-c",
			"ps -f | awk '{print $2,$3}' | grep \"^$$\" | awk '{print $2}'" };

	/**
	 * The trailing space is required because the PID is appended directly to this string.
	 */
	public static String IS_PROCESS_ALIVE = "kill -0 ";

	private PipeSerial pipe;

	private ReadSerial rs;
	private WriteSerial ws;
	private boolean connect;
	protected ParserVTXXX parser;

	private String port;

	private String pid;

	private boolean isLock = false;

	private File lockFile;

	/**
	 * The constructor tries to connect but does not throw when connect returns false, so callers
	 * must check isConnect().
	 */
	public JavaSerial(String port, String baudrate, String dataBits,
			String stopBits, String parity, String flowControl, String prompt,
			String lockFilePath, PipeSerial pipe)
			throws FileNotFoundException, IOException,
			UnsupportedCommOperationException {
		if (!WorkbenchPlugin.isLinux())
			throw new UnsupportedCommOperationException(
					"Invalid for no Linux systems",
					UnsupportedCommOperationException.ERROR);

		this.port = port;
		isLock = false;

		// The lock path joins the directory and the device name, e.g. "/var/lock" and "/dev/ttyS0"
		// give "/var/lock/LCK..ttyS0".
		if (!lockFilePath.endsWith("/"))
			lockFilePath += "/";

		lockFile = new File(lockFilePath + LOCK_FILE_PREFIX
				+ new File(port).getName());

		this.pipe = pipe;

		parser = new ParserVTXXX();

		// Both threads get the same parser: the writer sets its state per command and the reader
		// parses the answers with it.
		rs = new ReadSerial(this.pipe);
		rs.setParser(parser);

		ws = new WriteSerial();
		ws.setParser(parser);

		connect = false;
		connect(baudrate, dataBits, stopBits, parity, flowControl);
	}

	/**
	 * this function write in the serial port
	 * 
	 * @param cmd
	 *            command to evaluate
	 * 
	 * @param state
	 *            state of command
	 */
	public void write(String cmd, int state) {
		synchronized (ws) {
			ws.newCommand(cmd, state);
			// The flag is toggled, not cleared, and WriteSerial.run toggles it back after each
			// send. Notify is sent only when the toggle leaves the writer unsuspended.
			ws.threadWriteSuspended = !ws.threadWriteSuspended;
			if (!ws.threadWriteSuspended)
				ws.notify();
		}
	}

	private boolean configureSerialPort(String baudrate, String dataBits,
			String stopBits, String parity, String flowControl)
			throws IOException, UnsupportedCommOperationException {
		boolean valid = port != null && port.length() > 0;
		if (!valid) {
			// Unsupported serial port.
			throw new UnsupportedCommOperationException(
					"Unsupported serial port: " + port,
					UnsupportedCommOperationException.ERROR);
		}

		File portFile = new File(port);
		// A missing device throws here, before the parameters are checked.
		if (!portFile.exists()) {
			// The serial port does not exist.
			throw new FileNotFoundException();
		}

		// verifyParameters throws on any invalid value and otherwise returns true, so the command
		// is always built unless it throws.
		valid = verifyParameters(baudrate, dataBits, stopBits, parity,
				flowControl);

		if (valid) {
			// The program name is followed by six flag/value pairs. Parity is passed as its first
			// letter ("None" -> "N", "Odd" -> "O", "Even" -> "E"), and flow control as "0" for
			// "None" and "1" for "Hardware".
			String[] configSerialCmd = new String[13];
			configSerialCmd[0] = WorkbenchPlugin.SET_SERIAL_PARAMS;
			configSerialCmd[1] = BAUDRATE_MOD;
			configSerialCmd[2] = baudrate;
			configSerialCmd[3] = SERIAL_PORT_MOD;
			configSerialCmd[4] = port;
			configSerialCmd[5] = DATA_BITS_MOD;
			configSerialCmd[6] = dataBits;
			configSerialCmd[7] = STOP_BITS_MOD;
			configSerialCmd[8] = stopBits;
			configSerialCmd[9] = PARITY_MOD;
			configSerialCmd[10] = parity.substring(0, 1);
			configSerialCmd[11] = FLOW_CONTROL_MOD;
			if (flowControl.equals("None"))
				configSerialCmd[12] = "0";
			else {
				configSerialCmd[12] = "1";
			}
			Process p = null;
			try {
				// A nonzero exit status gives false, not an exception. Only a failure to start the
				// command is reported as IOException.
				p = Runtime.getRuntime().exec(configSerialCmd);

				// wait for the process to terminate and get the return value
				int error = p.waitFor();

				// if no error, return 0, otherwise it returns the os exception
				// number
				valid = error == 0 ? true : false;
			} catch (IOException e) {
				if (p != null)
					p.destroy();

				String message = "Error configuring the serial port " + port
						+ " (Settings: " + baudrate + " bps, " + dataBits
						+ " data bits, " + stopBits + " stop bits, " + parity
						+ " parity, " + flowControl + " flow control.";

				WorkbenchPlugin.logError(message, e);

				throw new IOException(message);
			} catch (InterruptedException e) {
				// An interrupted wait counts as a failed configuration and is not rethrown.
				if (p != null)
					p.destroy();
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * This method takes a input serial device and checks its lock file
	 * to determine if the serial port is locked.
	 * 
	 * @return true if it is, false otherwise
	 */
	private boolean serialPortIsBusy(File portDev)
			throws UnsupportedCommOperationException {
		// Returns false when there is no lock file, the file is empty, its first token is not an
		// integer, or that process is gone. A live owner, an unreadable file or an interrupted
		// check all throw with WARNING severity. It returns true only when lockFile is null.
		if (lockFile != null) {
			// if the lock file does not exist, then the port is not in use
			if (!lockFile.exists()) {
				return false;
			} else {
				try {
					// try to read the file
					FileInputStream fin = new FileInputStream(
							lockFile.getAbsolutePath());
					BufferedReader br = new BufferedReader(
							new InputStreamReader(fin));

					// initialize the string buffer
					char[] buffer = new char[2048];
					// Only the first 2048 characters are read. For example, "1234\n" trims to
					// "1234" and gives PID 1234. Tokens are split on single spaces, so the PID
					// must come first.
					int num = br.read(buffer, 0, buffer.length);
					br.close();
					fin.close();
					if (num > 0) {
						// get the file content trimmed
						String fileContent = new String(buffer, 0, num).trim();
						// tokenize the string
						String[] tokens = fileContent.split(" ");

						try {
							// Get the process which is holding the serial port
							// file.
							int pid = Integer.valueOf(tokens[0]);
							// Verify the process found is alive.
							if (!verifyParentProcessExists(pid))
								return false;
							else
								throw new UnsupportedCommOperationException(
										"Serial port "
												+ portDev.getPath()
												+ " is busy. "
												+ "Try to open another serial port or close the application which is using this port.",
										UnsupportedCommOperationException.WARNING);
						} catch (InterruptedException e) {
							throw new UnsupportedCommOperationException(
									"Serial port "
											+ portDev.getPath()
											+ " is busy. "
											+ "Try to open another serial port or close the application which is using this port.",
									UnsupportedCommOperationException.WARNING);
						} catch (NumberFormatException e) {
							// Cannot get the process where the serial port was
							// locked.
							// Means serial port is NOT busy.
							return false;
						}
					} else {
						return false;
					}

				} catch (FileNotFoundException e) {
					// file has been found before, so we can't enter here
				} catch (IOException e) {
				}
			}
			// for other situation we suppose serial is busy
			throw new UnsupportedCommOperationException(
					"Serial port "
							+ portDev.getPath()
							+ " is busy. "
							+ "Try to open another serial port or close the application which is using this port.",
					UnsupportedCommOperationException.WARNING);
		}
		// if there is no lock file then can't verify if port is busy
		return true;
	}

	/**
	 * Checks whether the process with the given pid is alive.
	 * 
	 * @param pid
	 *            the process id
	 * @return true if the process exists, false otherwise
	 */
	private boolean verifyParentProcessExists(int pid)
			throws InterruptedException, IOException {
		// kill is run without a shell. The error stream is read only if standard output is empty.
		// Any output without "No such process" counts as alive, so a permission refusal also
		// returns true. With no output, any exit status but 1 counts as alive: exit 0 gives true,
		// exit 1 gives false.
		Process p = null;

		try {
			// kill -0 In order to verify that a process with a particular PID
			// exists without sending it a real signal, you can run the command
			// kill -0 so a value of 0 come if the process exist and a value of
			// 1 if process does not exists.
			p = Runtime.getRuntime().exec(IS_PROCESS_ALIVE + Integer.toString(pid));

			StringBuffer ans = new StringBuffer();

			InputStream stream = p.getInputStream();
			// Both streams are read to the end before waitFor, so the whole message is available
			// to the checks below.
			int c;
			while ((c = stream.read()) > -1)
				ans.append((char)c);

			if (ans == null || ans.length() == 0) {
				// nothing on standard output, read the error stream
				stream = p.getErrorStream();
				while ((c = stream.read()) > -1)
					ans.append((char)c);
			}

			int erno = p.waitFor();
			if ((ans.length() > 0 && ans.indexOf("No such process") == -1)
					|| (ans.length() == 0 && erno != 1))
				return true;
			else
				return false;
		} catch (IOException e) {
			throw e;
		} catch (InterruptedException e) {
			if (p != null)
				p.destroy();
			throw e;
		}
	}

	/**
	 * Verifies that all serial parameters are valid.
	 * 
	 * @param baudrate
	 *            The serial port baud rate.
	 * @param dataBits
	 *            The serial port number of data bits.
	 * @param stopBits
	 *            The serial port number of stop bits.
	 * @param parity
	 *            Serial port parity.
	 * @param flowControl
	 *            Serial port flow control.
	 * @return true if all parameters are valid.
	 */
	private boolean verifyParameters(String baudrate, String dataBits,
			String stopBits, String parity, String flowControl)
			throws UnsupportedCommOperationException {
		// verify baud rate
		if (!verifyParameter(BAUDRATES_OPTIONS, baudrate))
			throw new UnsupportedCommOperationException(
					"Unsupported baudrate: " + baudrate,
					UnsupportedCommOperationException.ERROR);

		// verify data bits
		if (!verifyParameter(DATA_BITS_OPTIONS, dataBits))
			throw new UnsupportedCommOperationException(
					"Unsupported number of data bits: " + dataBits,
					UnsupportedCommOperationException.ERROR);

		// verify stop bits
		if (!verifyParameter(STOP_BITS_OPTIONS, stopBits))
			throw new UnsupportedCommOperationException(
					"Unsupported number of stop bits: " + stopBits,
					UnsupportedCommOperationException.ERROR);

		// verify parity
		if (!verifyParameter(PARITY_OPTIONS, parity))
			throw new UnsupportedCommOperationException(
					"Unsupported parity: " + parity,
					UnsupportedCommOperationException.ERROR);

		// verify flow control
		if (!verifyParameter(FLOW_CONTROL_OPTIONS, flowControl))
			throw new UnsupportedCommOperationException(
					"Unsupported flow control: " + flowControl,
					UnsupportedCommOperationException.ERROR);

		// Reached only when every value matched; a mismatch has already thrown with ERROR
		// severity, so false is never returned.
		return true;
	}

	/**
	 * Uses an exact, case-sensitive match; null or empty never matches.
	 */
	private boolean verifyParameter(String[] options, String parameter) {
		if (parameter == null || parameter.length() == 0)
			return false;

		for (int i = 0; i < options.length; i++) {
			if (parameter.equals(options[i]))
				return true;
		}
		return false;
	}

	/**
	 * This method takes serial port path and check that it has correct
	 * permissions to be used
	 * 
	 * @param port
	 *            the serial port path
	 * 
	 * @return true if it is
	 * @throws UnsupportedCommOperationException
	 */

	private boolean verifySerialPortPermissions(String port)
			throws UnsupportedCommOperationException {

		// Never returns false: a missing device, or one lacking read or write permission, throws
		// with ERROR severity.
		File file = new File(port);
		if (!file.exists())
			throw new UnsupportedCommOperationException(
					"Serial port "
							+ port
							+ " does not exist. "
							+ "Select another serial device.",
					UnsupportedCommOperationException.ERROR);

		if (!file.canRead() || !file.canWrite())
			throw new UnsupportedCommOperationException(
					"Serial port "
							+ port
							+ " has restricted access permissions. "
							+ "Change them to be able to access this device.",
					UnsupportedCommOperationException.ERROR);

		return true;
	}

	/**
	 * this method take serial file and lock it
	 * 
	 * @param serialFile
	 * @return true if the lock file was written, false otherwise
	 * @throws UnsupportedCommOperationException
	 */
	private boolean lockSerialPort(File serialFile)
			throws UnsupportedCommOperationException {
		// Any existing lock file is removed unconditionally, so this must run only after
		// serialPortIsBusy has found the file absent or stale.
		if (lockFile.exists())
			lockFile.delete();

		Process p = null;
		try {
			// A failed create does not stop the method; isLock still becomes true if the PID is
			// written afterwards.
			if (!lockFile.createNewFile()) {
				isLock = false;
			}
			p = Runtime.getRuntime().exec(GET_PID);
			int erno = p.waitFor();
			if (erno == 0) {
				InputStream stream = p.getInputStream();

				StringBuffer ans = new StringBuffer();
				int c;
				while ((c = stream.read()) > -1)
					ans.append((char)c);
				
				// The PID keeps the trailing newline from ps; serialPortIsBusy trims it when
				// reading.
				pid = ans.toString();

				FileOutputStream out = new FileOutputStream(lockFile);
				out.write(pid.getBytes());
				out.flush();
				out.close();
				isLock = true;
			} else {
				isLock = false;
				if (lockFile.exists())
					lockFile.delete();
			}
		} catch (IOException e) {
			if (p != null)
				p.destroy();
			isLock = false;
		} catch (InterruptedException e) {
			if (p != null)
				p.destroy();
			isLock = false;
		}

		return isLock;
	}

	/**
	 * this method unlock serial port in lockdirectory
	 * 
	 * @return the lock state after unlocking
	 */
	private boolean unLockSerialPort() {
		// Deletes only a lock this instance created; the method always returns false.
		if (isLock) {
			if (lockFile.exists())
				lockFile.delete();

			isLock = false;
		}

		return isLock;
	}

	/**
	 * Verifies, locks and configures the serial port and starts the reader
	 * and writer threads.
	 * 
	 * @return true if connected, false otherwise
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws UnsupportedCommOperationException
	 */
	private boolean connect(String baudrate, String dataBits, String stopBits,
			String parity, String flowControl) throws FileNotFoundException,
			IOException, UnsupportedCommOperationException {

		// Order matters. The busy check must read any existing lock file before lockSerialPort
		// deletes and rewrites it, and the threads start only after both streams are open.
		if (!verifySerialPortPermissions(port))
			return false;

		// A busy port is normally reported by exception; this branch returns only when lockFile is
		// null.
		if (serialPortIsBusy(new File(port)))
			return false;

		// The result is ignored, so a port can be connected while isLocked() is false.
		lockSerialPort(new File(port));

		boolean connect = false;
		try {
			connect = configureSerialPort(baudrate, dataBits, stopBits,
					parity, flowControl);

			if (connect) {
				connect = rs.connect(port);
				if (connect) {
					connect = ws.connect(port);
					if (connect) {
						rs.start();
						ws.start();
					} else {
						// The opened reader is closed again when the writer cannot open, and neither
						// thread is started.
						rs.disconnect();
					}
				}
			}
		} finally {
			if (!connect)
				unLockSerialPort();
		}

		this.connect = connect;
		return connect;
	}

	/**
	 * this function close connection with serial port
	 */

	public void disconnect() {
		// Closing the writer also wakes its thread, so its loop sees connect false and ends.
		try {
			try {
				rs.disconnect();
			} finally {
				try {
					ws.disconnect();
				} finally {
					connect = false;
					unLockSerialPort();
				}
			}
		} catch (IOException e) {
			WorkbenchPlugin.log("", e);
		}
	}

	/**
	 * this function return true if it is well connected
	 */

	public boolean isConnect() {
		// Set only by connect and disconnect. It stays true if the reader or writer thread stops
		// on its own after an I/O error.
		return connect;
	}

	/**
	 * @return true if lock file has been created in "lockDirectoryPath/lockFile
	 *         serial file
	 */
	public boolean isLocked() {
		return isLock;
	}
}
