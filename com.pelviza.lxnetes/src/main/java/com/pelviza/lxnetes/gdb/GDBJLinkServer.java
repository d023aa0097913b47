package com.pelviza.lxnetes.gdb;

import com.pelviza.lxnetes.LxnetesPlugin;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs the J-Link GDB Server as an external process and tracks whether it is running; Linux ps and
 * kill find and end an existing instance.
 */
public class GDBJLinkServer {
	
	/** GDB Server program name **/
	public static final String PROGRAM_NAME = "J-Link GDB Server";
	
	// Linux constants
	public static final String PROCESS_NAME = "JLinkGDBServer";
	/**
	 * Lists one process per line with the PID as the first column.
	 */
	public static final String RUNNING_PROCESSES_COMMAND = "ps -e";
	/**
	 * The trailing space lets the PID be appended directly.
	 */
	public static final String KILL_COMMAND = "kill ";
	
	/** State of the GDB Server **/
	protected boolean running;
	
	/** Display associated with the workbench **/
	protected Display display;
	
	/** Process representation that runs the GDB Server program */
	protected Process externalProgramProcess;
	
	/**Thread to append messages from the loader */
	protected Thread outputAppender;
	
	/**Used to send commands to the process loader*/
	protected BufferedOutputStream outputStream;
	
	/**Command to run **/
	protected String command;
	
	/**Parameters for the command**/
	protected String[] params;
	
	/*Thread to read error output and save its result*/
	protected GDBServerErrorReader errorReader;
	
	
	/**
	 * Constructor for the class.
	 * Initializes the GDB Server data.
	 * @param command the command which will be executed*/
	public GDBJLinkServer(String command, String[] params) {
		this.command = command;
		this.params = params;
	}
	
	/**
	 * Starts the GDB Server and starts a thread that collects its output.*/
	public void startGDBServer() {
		
		// A second call does nothing while the server is marked running.
		if (running)
			return;
		
		// True only if an instance exists and could not be killed; it is then treated as running
		// and no new process is started.
		if (checkServerAlreadyRunning()) {
			running = true;
			return;
		}
		
		try {
			String[] command = getCommand();
			// Parent directory of the executable. For a bare name it is null, and the process
			// inherits the current directory.
			File dir = getWorkingDir();
			
			ProcessBuilder pb = new ProcessBuilder(command);
			
			pb.directory(dir);
			// stderr is merged into stdout so a single reader collects both; getErrorStream then
			// yields no data.
			pb.redirectErrorStream(true);
			externalProgramProcess = pb.start();
			// Set before the readers start; TerminationHandler clears it when the process exits.
			running = true;
			
			outputStream = new BufferedOutputStream(externalProgramProcess.getOutputStream());
			errorReader = new GDBServerErrorReader(externalProgramProcess.getInputStream());
			
			new TerminationHandler().start();
			
			errorReader.start();
			
			// Wait one second for the process to start.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

		} catch (SWTException e){
			LxnetesPlugin.logWarning("Widget may be already be disposed.  ", e);
			showMessage("Launching J-Link GDB Server failed.");
			running = false;
		} catch (IOException e) {
			showMessage("Starting J-Link GDB Server failed.");			
			running = false;
		}
	}
	
	/**
	 * Stops the GDB Server.*/
	public void stopGDBServer() {

		if (running && externalProgramProcess != null) {			
			// destroy only requests termination; TerminationHandler clears running once the
			// process has exited.
			externalProgramProcess.destroy();
		}
		
		if(errorReader != null) {
			try {
				errorReader.stopThread();
			} catch (IOException e) {}
		}
		
		// Recomputed as true only if another instance remains and cannot be killed; any leftover
		// instance is killed here.
		running = checkServerAlreadyRunning();
			
	}
	
	/**
	 * Waits on the process in the background so that running follows the real exit.
	 */
	class TerminationHandler extends Thread {
		public void run() {
			try {
				externalProgramProcess.waitFor();
			} catch (InterruptedException e) {
			}

			running = false;
		}
	}
	
	private String[] getCommand() {
		// Example: command "dir/startGDB" with params {"-a"} gives {"dir/startGDB", "-a"}. params
		// must not be null.
		String[] fullCommand = new String[params.length + 1];
		
		fullCommand[0] = command;
		
		for (int i = 0; i < params.length; i++) {
			fullCommand[i + 1] = params[i];
		}
		
		return fullCommand;
	}
	
	private File getWorkingDir() {
		return new File(getCommand()[0]).getParentFile();
	}
	
	/**
	 * Shows a message on a message dialog box.
	 * @param message the message to be shown
	 */
	protected void showMessage(String message) {
		// syncExec blocks the caller until the dialog is closed on the UI thread.
		LxnetesPlugin.getStandardDisplay().syncExec(new Runnable() {
			public void run() {
				Shell shell = new Shell();
				try {
					MessageDialog.openInformation(shell, PROGRAM_NAME, message);
				} finally {
					shell.dispose();
				}
			}
		});
	}
	
	/**Get the GDB Server process input stream */
	public InputStream getInputStream(){
		if(externalProgramProcess != null)
			return externalProgramProcess.getInputStream();
		else
			return null;
	}
	
	/**Get the GDB Server process output stream */
	public OutputStream getOutputStream(){
		return outputStream;
	}
	
	/**Get the GDB Server process error stream */
	public InputStream getErrorStream(){
		if(externalProgramProcess != null)
			return externalProgramProcess.getErrorStream();
		else
			return null;
	}
	
	/**
	 * Returns <code>true</code> if the GDB Server is running, 
	 * <code>false</code> otherwise.
	 * @return <code>true</code> if the GDB Server is running, 
	 * <code>false</code> otherwise.
	 */
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Return the error message which occur on the GDB Server.
	 * @return the error message of the GDB Server. 
	 */
	public String getErrorMessage() {
		// Empty when startGDBServer could not start a process (errorReader is null then).
		return errorReader == null ? "" : errorReader.getErrorAnswer();
	}
	
	/**
	 * Method that check if is another process of JLink GDB Server already running
	 * and tries to kill it.
	 * @return <code>true</code> if the GDB Server is already running and could not be killed, 
	 * <code>false</code> otherwise.	 
	 */
	public boolean checkServerAlreadyRunning(){
		  try {
			    Process p = Runtime.getRuntime().exec(RUNNING_PROCESSES_COMMAND);
			    BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			    
			    String line; 
			    while ((line = input.readLine()) != null) {
			    	// Matches the name anywhere in the line; only the first matching line is
			    	// handled.
			    	if (line.contains(PROCESS_NAME)) {
				      input.close();
				      
				      
				      // Retrieve the PID of the process from the ps output
				      String processNumber = line.trim().split(" ")[0];
				      // Kill the process
				      Process p2 = Runtime.getRuntime().exec(KILL_COMMAND + processNumber);
				      
				      // Exit status 0 means kill succeeded, so the old instance is treated as
				      // gone.
				      if(p2.waitFor() == 0)
				    	  // The kill command was successful
				    	  return false;
				      else
				    	  // The kill command was NOT successful
				    	  return true;
				    }
			    }
			    input.close();
		  } catch (Exception err) {
			  // Any failure, including ps being unavailable, is reported as not running.
			  err.printStackTrace();
		  }

		return false;
	}

}
