package com.pelviza.lxnetes.gdb;

import com.pelviza.lxnetes.LxnetesPlugin;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * External console running the GDB Utilities.
 */
public class GDBConsole {

	/** Default prompt of the console. */
	public static final String PROMPT = "<gdb> ";

	/** Program name of the console. */
	public static final String PROGRAM_NAME = "GDB Build Environment";

	/** Flag to tell if the process is running or not. */
	protected boolean running;
	
	protected Display display;

	protected Process externalProgramProcess;

	protected Thread outputReader;

	protected Thread errorReader;
	
	protected BufferedOutputStream outputStream;

	protected String command;

	protected String[] params;

	protected String outputDelimiter;
	
	private GDBConsoleReader GDBReader;
	
	private GDBConsoleErrorReader GDBErrorReader;
	
	private GDBConsoleWriter GDBWriter;
	
	public String answer = null;
	
	public String errorAnswer = null;
	
	/**
	 * Stays true after a missed prompt. newCommand then neither sends nor waits until the caller
	 * clears it.
	 */
	public boolean TimeOut = false;

	/**
	 * Creates a external program console.
	 * 
	 * @param command
	 *            The command name (directly in path) or the path to the binary.
	 * @param params
	 *            The cmd line parameters as String array, and not one big string.
	 */
	public GDBConsole(String command, String[] params) {
		this.command = command;
		this.params = params;
		this.display = LxnetesPlugin.getStandardDisplay();

		outputDelimiter = System.getProperty("line.separator");
	}

	/**
	 * Starts the console if not already running and returns the process.
	 * 
	 * @return The external process, or null in case the process could not be started.
	 */
	public Process startConsole() {
		// A call while already running returns the same process without relaunching.
		if (running) {
			return externalProgramProcess;
		}

		try {
			String[] command = getCommand();
			externalProgramProcess = ProcessFactory.getFactory().exec(command);

			// the GDB output monitors
			
			GDBReader = new GDBConsoleReader(externalProgramProcess.getInputStream(), PROMPT);
			GDBErrorReader = new GDBConsoleErrorReader(externalProgramProcess.getErrorStream());
			GDBReader.start();
			GDBErrorReader.start();
			
			// GDB input
			GDBWriter = new GDBConsoleWriter(externalProgramProcess.getOutputStream(), GDBReader);
			GDBWriter.start();

			// Set before the termination handler starts, so the handler's reset to false on exit
			// cannot be overwritten by this line.
			running = true;

			// the termination handler
			new TerminationHandler().start();
			
			// Discards anything the readers captured between launch and this point.
			GDBReader.answer = null;
			GDBErrorReader.errorAnswer = null;
		} catch (SWTException e) {
			LxnetesPlugin.logWarning("Widget may be already be disposed.  ", e);
			showMessage("Launching GDB Build Environment failed.");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			showMessage("Starting GDB Build Environment failed.");
			return null;
		}
		return externalProgramProcess;
	}
	
	/**
	 * Sends a command to the console and waits until the prompt appears
	 * or the timeout expires.
	 * 
	 * @param cmd
	 * @param prompt
	 * @param timeout
	 * @return the given prompt
	 * @throws IOException
	 */
	public String newCommand(String cmd, String prompt, long timeout) throws IOException {
		// With a negative timeout the deadline stays 0, so the loop exits after the first 100 ms
		// poll.
		long deadline = 0;
		GDBReader.answer = null;
		GDBErrorReader.errorAnswer = null;
		if(!TimeOut) {
			if(cmd != null) {
				synchronized (GDBWriter) {
					GDBWriter.newCommand(cmd);
					GDBWriter.threadWriteSuspended = !GDBWriter.threadWriteSuspended;
					if(!GDBWriter.threadWriteSuspended)
						GDBWriter.notify();
				}
			}

			if(prompt != null) {
				GDBReader.setPrompt(prompt);
				if(timeout >= 0)
					deadline = new Date().getTime() + timeout;
				while(true) {
					try {
						// Polls every 100 ms. A 10000 ms timeout means at most about 100 polls.
						Thread.currentThread().sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(new Date().getTime() >= deadline || GDBReader.waitUntilPrompt())
						break;
				}
				// Checked again after the loop, so a prompt that arrives right at the deadline
				// still counts as an answer.
				if(GDBReader.waitUntilPrompt()) {
					answer = GDBReader.answer;
					GDBReader.answer = null;
				}
				else
					TimeOut = true;

				// stderr is copied whether or not the wait timed out.
				errorAnswer = GDBErrorReader.errorAnswer;
				GDBErrorReader.errorAnswer = null;
				return prompt;
			}
		}
		else
			answer = null;
		
		return prompt;
	}

	/**
	 * Stops the console.
	 */
	public void stopConsole() {
		// Destroying the process makes the termination handler's waitFor return.
		if (running) {
			externalProgramProcess.destroy();
		}
		running = false;
	}

	/**
	 * Class waiting for the termination of the external program.
	 */
	class TerminationHandler extends Thread {
		/**
		 * Waits for the process to end and resets the running flag.
		 */
		public void run() {
			try {
				externalProgramProcess.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			running = false;

			if (outputReader != null) {
				outputReader.interrupt();
			}
			if (errorReader != null) {
				errorReader.interrupt();
			}
		}
	}

	/**
	 * Returns the command to be launched.
	 * 
	 * @return The command to launch.
	 */
	private String[] getCommand() {
		// params must be non-null. The executable goes at index 0, followed by the parameters in
		// order.
		String[] fullCommand = new String[params.length + 1];
		fullCommand[0] = command;
		
		for (int i = 0; i < params.length; i++) {
			fullCommand[i+1] = params[i];
		}
		return fullCommand;
	}

	/**
	 * Shows a message dialog with the given message.
	 * 
	 * @param message
	 *            The message.
	 */
	protected void showMessage(String message) {
		Shell shell = new Shell();
		try {
			MessageDialog.openInformation(shell, PROGRAM_NAME, message);
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Returns the input stream.
	 * 
	 * @return The input stream of the external program or null in case it is not running.
	 */
	public InputStream getInputStream() {
		if (externalProgramProcess != null && isRunning()) {
			return externalProgramProcess.getInputStream();
		} else {
			return null;
		}
	}

	/**
	 * Returns the output stream.
	 * 
	 * @return The output stream of the external program or null in case it is not running.
	 */
	public OutputStream getOutputStream() {
		if (externalProgramProcess != null && isRunning()) {
			return externalProgramProcess.getOutputStream();
		} else {
			return null;
		}
	}

	/**
	 * Returns the error stream.
	 * 
	 * @return The error stream of the external program or null in case it is not running.
	 */
	public InputStream getErrorStream() {
		if (externalProgramProcess != null && isRunning()) {
			return externalProgramProcess.getErrorStream();
		} else {
			return null;
		}
	}
	
	public String convertLongToHexString(long number) {
		long mask = 0x00000000ffffffffL;
		long bottomHalf = number & mask;
		long upperHalf = (number >> 32) & mask;

		String bottomHalfString = Long.toString(bottomHalf, 16);
		if (bottomHalfString.length() != 8) {
			String zeroes = "0000000000000000";
			bottomHalfString = zeroes.substring(8 + bottomHalfString.length()) + bottomHalfString;
		}

		return Long.toString(upperHalf, 16) + bottomHalfString;
	}

	public Long convertHexStringToLong(String value) {
		// Parses hex without a "0x" prefix. Non-hex input throws NumberFormatException.
		return Long.parseLong(value, 16);
	}
	
	/**
	 * Checks if the process is running or not.
	 * 
	 * @return The initial running flag, which is set to false if the process terminates.
	 */
	public boolean isRunning() {
		return running;
	}

}
