package com.pelviza.lxnetes.gdb;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.workbench.core.io.AbstractRemoteCommandLauncher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Remote command launcher that talks to the target through a GDB console
 * connected to a JLink GDB server.
 */
public class GDBCommandLauncher extends AbstractRemoteCommandLauncher {

	/** Working directory where the GDB process will be launched. */
	public static final String WORKING_DIR = GDBUtils.getGDBWorkingDir();

	/** Default timeout. */
	public static final int TIMEOUT = 5;

	/** GDB console. */
	private GDBConsole GDBConsole;

	/** Java JTAG-Server. */
	private GDBJLinkServer JLinkServer;

	/** System process representing the external process. */
	private Process gdbProcess;

	/** Default command prompt. */
	private String prompt = "(gdb) ";

	/** GDB optional user parameters. */
	private String[] params;

	/** GdbInit file to be loaded on the launch of the process. */
	private File gdbInit;

	/**
	 * Constructor.
	 *
	 * @param gdbInit
	 *  GdbInit file to be loaded on the launch of the process.
	 * @param timeout
	 *  Timeout for the commands.
	 * @param GDBParams
	 *  List of user optional parameters.
	 */
	public GDBCommandLauncher(File gdbInit, int timeout, String[] GDBParams) {
		// A null GDBParams leaves params null, and initializeGDBConsole then builds the default
		// -q, -nw and --cd arguments.
		if(GDBParams != null)
			this.params = GDBParams;
		this.gdbInit = gdbInit;
		setTimeOut(timeout);

		status = new Status(this);
	}

	/**
	 * Constructor.
	 *
	 * @param platform
	 *  Platform where the process must be launched.
	 * @param gdbInit
	 *  GdbInit file to be loaded on the launch of the process.
	 * @param GDBParams
	 *  List of user optional parameters.
	 */
	public GDBCommandLauncher(String platform, File gdbInit, String[] GDBParams) {
		// The platform argument is not used. Every constructor ends in the (File, int, String[])
		// one.
		this(gdbInit, TIMEOUT, GDBParams);
	}

	/**
	 * Constructor.
	 *
	 * @param platform
	 *  Platform where the process must be launched.
	 * @param gdbInit
	 *  GdbInit file to be loaded on the launch of the process.
	 */
	public GDBCommandLauncher(String platform, File gdbInit) {
		this(gdbInit, TIMEOUT, null);
	}

	/**
	 * Constructor.
	 *
	 * @param platform
	 *  Platform where the process must be launched.
	 */
	public GDBCommandLauncher(String platform) {
		this(null, TIMEOUT, null);
	}

	/**
	 * Stops the GDB Console.
	 * 
	 * @return
	 *  True if the GDB Console has stopped, otherwise false.
	 */
	public boolean disconnectGDBConsole() {
		// Returns true in every case, including when no console was ever created.
		if(GDBConsole != null && GDBConsole.isRunning())
			GDBConsole.stopConsole();
		return true;
	}
	
	/**
	 * Starts the GDB console.
	 * 
	 * @return
	 *  True if the GDB Console has started, otherwise false.
	 */
	public boolean connectGDBConsole() {
		// The first call builds the console from the current params and gdbInit. Later calls only
		// relaunch the existing console object.
		if(GDBConsole == null) {
			return initializeGDBConsole();
		}
		else {
			if(!GDBConsole.isRunning())
				gdbProcess = GDBConsole.startConsole();
			return true;
		}
	}
	
	/**
	 * Returns null instead of this when start fails.
	 */
	@Override
	public AbstractRemoteCommandLauncher connect() {
		if(start())
			return this;
		return null;
	}

	@Override
	public boolean disconnect() {
		return stop();
	}
	
	public void setParams(String[] params) {
		this.params = null;
		this.params = params;
	}

	/**
	 * Checks if both GDB server and GDB console are alive.
	 *
	 * @return True if they are alive. Otherwise, false.
	 */
	public boolean isRunning() {

		// Both processes must be alive. A live console with a dead JLink server counts as not
		// running.
		if(GDBConsole != null && JLinkServer != null) {
			if (GDBConsole.isRunning() && JLinkServer.isRunning()) {
				return true;
			}
			else {
				return false;
			}
		}

		return false; 
	}

	/**
	 * Gets the default command prompt.
	 * 
	 * @return
	 *  The default command prompt.
	 */
	public String getDefaultPrompt() {
		return "(gdb) ";
	}

	/**
	 * Gets the default timeout.
	 * 
	 * @return
	 *  The default timeout.
	 */
	public int getDefaultTimeout() {
		return TIMEOUT;
	}

	/**
	 * Checks if the external process is connected to the target.
	 * 
	 * @return
	 *  True if the external process is connected to the target, otherwise false.
	 */
	public boolean isConnected() {
		return isRunning();
	}

	/**
	 * Reboots the Target through the external process.
	 * 
	 * @param prompt
	 *  Prompt to be searched on the reboot output.
	 * @param timeout
	 *  Timeout for reboot operation.
	 * 
	 * @return 
	 *  True if the operation has been successful, otherwise false. 
	 */
	public boolean reboot(String prompt, int timeout) {
		return true;
	}

	/**
	 * Sends a command to the GDB console and stores the answer.
	 * 
	 * @param command
	 *  String with the command line to send to the executable.
	 * @param prompt
	 *  Prompt that marks the end of the answer.
	 * @param timeout
	 *  Time (in seconds) reserved to receive an answer for a command.
	 * 
	 * @return
	 *  True if the answer to the command has been captured, otherwise false.
	 */
	public boolean sendCommand(String command, String prompt, int timeout) {

		// The flag is cleared before each command because GDBConsole.newCommand neither sends nor
		// waits while TimeOut is still set from an earlier miss.
		if(GDBConsole != null)
			GDBConsole.TimeOut = false;
		if(GDBConsole != null && isRunning()) {
			try {
				// The timeout is given in seconds and the console expects milliseconds, e.g. 5
				// becomes 5000.
				GDBConsole.newCommand(command, prompt, timeout * 1000);
				if(GDBConsole.TimeOut) {
					setErrorMessage("Time-Out error sending command " + command, -1, false);
					return false;
				}
				remoteAnswer = GDBConsole.answer;
				// The stdout answer is stored first. Success then depends only on the stderr text.
				return checkErrors(getErrorAnswer());
			} catch (IOException e) {
				setErrorMessage("Error while sending command: " + command, -1, false);
				return false;
			}
		}
		setErrorMessage("Unable to connect to target device", -1, false);
		return false;
	}

	/*
	 * Checks the answer and search for any possible error.
	 * 
	 * @param answer
	 *  Answer to check for possible errors.
	 * @return
	 *  True if there are no errors on the answer, false if any error is found.
	 */
	protected boolean checkErrors(String answer) {
		// Substrings are tested in order and the first match wins. Every match except "denied"
		// also kills the console. A null answer counts as no error.
		if(answer != null) {
			if (answer.trim().contains("reset by peer")) {
				setErrorMessage("Could not connect to device, make sure device is connected and running. " +
						"If problem persists reconnect JTAG Link debugger.", -1, true);
				GDBConsole.stopConsole();
				return false;
			}
			else if (answer.trim().contains("unreachable")) {
				setErrorMessage("Host unreachable.", -1, true);
				GDBConsole.stopConsole();
				return false;
			}
			else if (answer.trim().contains("Remote communication error")) {
				setErrorMessage("Remote Communication error.", -1, true);
				GDBConsole.stopConsole();
				return false;
			}
			else if (answer.trim().contains("Target detached")) {
				setErrorMessage("Target detached.", -1, true);
				GDBConsole.stopConsole();
				return false;
			}
			else if (answer.trim().contains("Watchdog has expired")) {
				setErrorMessage("Watchdog has expired.", -1, true);
				GDBConsole.stopConsole();
				return false;
			}
			else if (answer.contains("Unable to connect to target device")) {
				setErrorMessage("Unable to connect to target device.", -1, true);
				GDBConsole.stopConsole();
				return false;
			}
			else if (answer.contains("Couldn't establish connection to remote target")) {
				setErrorMessage("Couldn't establish connection to remote target.", -1, true);
				GDBConsole.stopConsole();
				return false;
			}
			else if (answer.contains("connection abort")) {
				setErrorMessage("Software caused connection abort.", -1, true);
				GDBConsole.stopConsole();
				return false;
			}
			else if (answer.contains("denied")) {
				setErrorMessage("Access denied", -1, true);
				return false;
			}
			else if (answer.contains("access memory at")) {
				setErrorMessage("Cannot access memory.", -1, true);
				GDBConsole.stopConsole();
				return false;
			}
			else if (answer.contains("connection closed")) {
				setErrorMessage("Make sure device is connected and running. " +
						"If problem persists reconnect JTAG Link debugger.", -1, true);
				GDBConsole.stopConsole();
				return false;
			}
		}
		// With no error found, the error message is reset with code 0.
		setErrorMessage("", 0, true);
		return true;
	}

	/**
	 * Loads the values from a register.
	 * 
	 * @param address
	 *  Address of the register to retrieve.
	 * @param length
	 *  Length of the register to retrieve.
	 * @param mode
	 *  Mode or representation in which to retrieve the register.
	 * 
	 * @return
	 *  The values retrieved from the target register.
	 */
	public String loadRegisterValue(String address, int length, int mode) {
		String answer;
		// The address is hex without the "0x" prefix, e.g. "A0902084" gives "x 0xA0902084".
		String command = "x 0x" + address;

		if(sendCommand(command)) {
			answer = getAnswer();
			if(checkErrors(getErrorAnswer())) {
				return parseRegister(answer);
			}
		}

		return null;
	}

	/**
	 * Loads the values from multiple registers.
	 * 
	 * @param address
	 *  Address of the first register to retrieve.
	 * @param number
	 *  Number of registers to retrieve.
	 * 
	 * @return
	 *  The list of values retrieved from the target registers.
	 */
	public String[] loadMultipleRegisterValues(String address, int number) {
		String answer;
		// For example, number 4 with address "A0902084" gives "x/4 0xA0902084". This command waits
		// 40 seconds instead of the default.
		String command = "x/" + number + " 0x" + address;

		if(sendCommand(command, 40)) {
			answer = getAnswer();
			if(checkErrors(getErrorAnswer())) {
				return parseMultipleRegisters(answer);
			}
		}

		return null;
	}

	/**
	 * Dumps a memory area to a file.
	 * 
	 * @param startingAddress
	 *  Starting address of the memory to dump.
	 * @param endAddress
	 *  End address of the memory to dump.
	 * @param destination
	 *  File to dump the memory dump into.
	 * 
	 * @return
	 *  The answer from the command sent.
	 */
	public String dumpMemoryToFile(String startingAddress, String endAddress, File destination) {
		String answer;
		// Only the file name is passed, so GDB writes the dump relative to its own current
		// directory. That is WORKING_DIR when the default --cd argument is used.
		String command = "dump memory " + destination.getName() + " 0x" + startingAddress + " 0x" + endAddress;

		if(sendCommand(command, 600)) {
			answer = getAnswer();
			if(checkErrors(getErrorAnswer()))
				return answer;
		}

		return null;
	}

	/**
	 * Loads the value of a special GDB variable.
	 * 
	 * @return
	 *  The value of the special GDB variable.
	 */
	public String loadCommandsAreaAddress() {
		String answer;
		String address = null;
		String command = "x &_naDebuggerCommandAreaAddress";

		if(sendCommand(command)) {
			answer = getAnswer();
			if(checkErrors(getErrorAnswer())) {
				address = parseCommandsAreaAddress(answer);
				return address;
			}
		}

		return null;
	}
	
	/**
	 * Writes the values on a register with the given address.
	 * 
	 * @param address
	 *  Address of the register to write.
	 * @param length
	 *  Length of the register to write.
	 * @param value
	 *  Values to write.
	 * @param mode
	 *  Mode or representation of the values to write.
	 * 
	 * @return
	 *  True if the values were written successfully, otherwise false.
	 */
	public boolean writeRegisterValue(String address, int length, String value, int mode) {
		// Left-pads to 8 hex digits, e.g. "1F" becomes "0000001F". Longer values are sent
		// unchanged.
		if(value.length() < 8) {
			int diff = 8 - value.length();
			for(int i = 0; i < diff; i++)
				value = "0" + value;
		}
		String command = "set *(long *) 0x" + address + "=0x" + value;

		return sendCommand(command);
	}

	/**
	 * Loads a binary file into RAM at the given address.
	 * 
	 * @param address
	 *  Address where the file is loaded.
	 * @param file
	 *  File to load.
	 * 
	 * @return
	 *  True if the file was successfully loaded.
	 */
	public boolean loadFileToRam(String address, File file) {
		if(file != null) {
			String command = "restore " + file.toString() + " binary 0x" + address;
			return sendCommand(command, 10000);
		}
		else
			setErrorMessage("Hex file null", -1, false);

		return false;
	}
	
	/*
	 * Parses the register returned by the sendCommand method.
	 */
	private String parseRegister(String answer) {
		// Expects exactly two tab-separated fields, the address and then the value. For example,
		// "0xa0902084:\t0x00280000" gives "00280000". Any other shape gives null.
		StringTokenizer st = new StringTokenizer(answer, "\t");
		int num = st.countTokens();

		if(num == 2) {
			// Skip the address.
			st.nextToken();

			String content = st.nextToken().trim();
			return content.substring(2);
		}

		return null;
	}

	/*
	 * Parses the multiple registers returned by the sendCommand method.
	 */
	private String[] parseMultipleRegisters(String answer) {
		ArrayList<String> values = new ArrayList<String>();
		// Lines starting with the prompt are skipped, and text up to the first colon is dropped. A
		// line without a colon is kept whole, since indexOf gives -1 and +1 makes 0.
		StringTokenizer st = new StringTokenizer(answer, "\n");
		int numLines = st.countTokens();

		for(int i = 0; i < numLines; i ++) {
			String line = st.nextToken();

			// Remove unnecessary text.
			if(line.startsWith(getPrompt()))
				continue;
			line = line.substring(line.indexOf(":") + 1).replace("\t", " ").trim();
			StringTokenizer st2 = new StringTokenizer(line, " ");
			int numValues = st2.countTokens();

			for(int j = 0; j < numValues; j++) {
				String value = st2.nextToken().trim();
				// Tokens of two characters or fewer are dropped, and the rest lose their first two
				// characters. For example, "0x00000001" gives "00000001".
				if(value.length() > 2) {
					value = value.substring(2);
					values.add(value);
				}
			}
		}

		return values.toArray(new String[values.size()]);
	}
	
	/**
	 * Registers testing.
	 */
	public void registerWriteDemo() {
		writeRegisterValue("A0902074", "00280000");
		writeRegisterValue("A0902054", "18181C18");
		writeRegisterValue("A0902050", "181C1818");
		
		// Alternates the first register between two values once a second, up to 100 times, and
		// stops at the first failed write.
		for(int i = 0; i < 100; i++) {
			if(writeRegisterValue("A0902074", "00040000")) {
				try {
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
				if(writeRegisterValue("A0902074", "00200000")) {
					try {
						Thread.currentThread().sleep(1000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
				}
				else
					break;
			}
			else
				break;
		}
	}
	
	public void registerReadDemo() {
		boolean doit = true;
		writeRegisterValue("A0902074", "00240000");
		writeRegisterValue("A0902054", "18181C18");
		writeRegisterValue("A0902050", "181C1818");
		
		while(doit) {
			// Load value from LOG register.
			String reg = loadRegisterValue("A0902084");
			
			if(reg != null) {
				// Extracts bit 17 and bit 20. For example, "00120000" has both bits set, so result
				// and result2 are both 1 and "00240000" is written.
				long result = (Long.parseLong(reg, 16) & 0x00020000) >> 17;
				long result2 = (Long.parseLong(reg, 16) & 0x00100000) >> 20;
				
				if(result == 0 && result2 == 0) {
					writeRegisterValue("A0902074", "00000000");
				}
				else if(result == 0)
					writeRegisterValue("A0902074", "00200000");
				else if(result2 == 0)
					writeRegisterValue("A0902074", "00040000");
				else
					writeRegisterValue("A0902074", "00240000");
				
				try {
					Thread.currentThread();
					Thread.sleep(50);
				} catch (InterruptedException e) {
					if(LxnetesPlugin.getDefault().isDebugging())
						System.err.println("Error in sleep function");
					doit = false;
				};
			}
			else {
				doit = false;
				break;
			}
		}
		
		// Reached after a failed read or an interrupted sleep. Stops both the server and the
		// console.
		stop();
	}
	
	/**
	 * Restarts the connection.
	 */
	public boolean restart() {
		this.stop();
		try {
			// An interrupt here returns false and leaves both processes stopped.
			Thread.currentThread().sleep(500);
		} catch (InterruptedException e) {
			return false;
		}
		return this.start();
	}
	
	/**
	 * Runs the default GDB launch commands.
	 */
	public boolean start() {
		// Stop if the process is already running.
		if(isRunning()) {
			return true;
		}

		// Otherwise, proceed with the launching process.
		if(LxnetesPlugin.getDefault().isDebugging())
			System.err.println("Opening GDB server");
		
		// Initialize the JTAG-server.
		initializeGDBServer();

		// Wait for the JTAG server to get responsive.
		try {
			// A fixed 1.5 s wait with no polling. The server counts as ready only if it reports
			// running afterwards.
			Thread.sleep(1500);
		} catch (InterruptedException e) {}

		if(JLinkServer.isRunning()) {
			return initializeGDBConsole();
		}
		else {
			// Stopping the server on failure lets a later start() launch it again.
			JLinkServer.stopGDBServer();
			setErrorMessage("Error initializing GDB JLink server: " + JLinkServer.getErrorMessage(), -1, false);
			return false;
		}
	}
	
	/**
	 * Gets the GDB Process connected to the target.
	 * 
	 * @return The GDB Process connected to the target.
	 */
	public Process getProcess() {
		return gdbProcess;
	}
	
	/**
	 * Stops the GDB server and GDB console.
	 */
	public boolean stop(){
		if(JLinkServer != null && JLinkServer.isRunning()) {
			JLinkServer.stopGDBServer();
		}
		if(GDBConsole != null && GDBConsole.isRunning()) {
			GDBConsole.stopConsole();
		}
		return true;
	}

	/*
	 * Initializes the GDB server.
	 */
	private void initializeGDBServer() {
		// The server object is created once, with no extra arguments, and reused across restarts.
		if(JLinkServer == null) {
			JLinkServer = new GDBJLinkServer(GDBUtils.getGDBServerPath(), new String[]{});
		}
		if(!JLinkServer.isRunning())
			JLinkServer.startGDBServer();
	}

	/*
	 * Initializes the GDB console.
	 */
	private boolean initializeGDBConsole() {
		// Any running console is replaced by a new process.
		if(GDBConsole != null && GDBConsole.isRunning())
			GDBConsole.stopConsole();

		if(LxnetesPlugin.getDefault().isDebugging())
			System.err.println("Opening GDB console");

		String[] parameters;
		if(params != null) {
			parameters = new String[(params.length + (gdbInit == null ? 0 : 1))];
		    for(int i = 0; i < params.length; i++)
		    	parameters[i] = params[i];
		}
		else {
			// The three default arguments, plus a fourth slot for --command when an init file is
			// set.
			if(gdbInit == null)
				parameters = new String[3];
			else
				parameters = new String[4];
			
			parameters[0] = "-q";
			
			parameters[1] = "-nw";
			
			parameters[2] = "--cd=" + WORKING_DIR;
		}
		
		if(gdbInit != null)
			parameters[parameters.length - 1] = "--command=" + gdbInit.toString();

		// Get prompt from the init file.
		prompt = getPromptFromGDBInit();
		if(prompt == null)
			return false;
		// Set retrieved prompt as the default one.
		setPrompt(prompt);

		// Get the GDB executable path.
		String gdb = GDBUtils.getGDBPath();

		// Create a new GDB Console object.
		GDBConsole = new GDBConsole(gdb, parameters);
		
	    gdbProcess = GDBConsole.startConsole();		
		

		// Check if the launch commands from the GDB init file leave a session prepared for a main command.
		try {
			if(LxnetesPlugin.getDefault().isDebugging())
				System.err.println("Sending command");
			
			// A null command sends nothing and only waits up to 10000 ms for the prompt printed
			// after the init commands run.
			GDBConsole.newCommand(null, prompt, 10000);
			if(GDBConsole.TimeOut) {
				setErrorMessage("Error initializing GDBConsole. Timeout.", -1, false);
				GDBConsole.stopConsole();
				// On timeout both processes are stopped, so the next start relaunches both.
				JLinkServer.stopGDBServer();
				return false;
			}
			if(LxnetesPlugin.getDefault().isDebugging())
				System.err.println("Command received");
			
			if(checkErrors(getErrorAnswer())) {
				setErrorMessage("", 0, true);
				return true;
			}
		} catch (IOException e) {
			setErrorMessage("Error initializing GDBConsole: " + e.getMessage(), -1, false);
		}

		// Reached when checkErrors found an error or the command failed; the message is set.
		GDBConsole.stopConsole();
		if(JLinkServer != null)
			JLinkServer.stopGDBServer();
		return false;
	}

	public boolean setReadingRegisters(boolean reading) {
		return false;
	}

	/*
	 * Retrieves the new prompt from the GdbInit file specified by the user.
	 */
	private String getPromptFromGDBInit() {

		// Without an init file the current prompt is kept. A missing file or an unreadable prompt
		// returns null, which aborts console start-up.
		if(gdbInit == null)
			return prompt;

		String prompt;
		if(gdbInit.exists()) {
			prompt = GDBUtils.getPromptFromGDBInit(gdbInit);
		}
		else {
			setErrorMessage("Error initializing GDBConsole: Could not retrieve prompt, GdbInit file does not exist", -1, false);
			return null;
		}

		if(prompt == null) {
			setErrorMessage("Error initializing GDBConsole: Could not retrieve prompt from gdb init file", -1, false);
			return null;
		}
		return prompt;
	}
	
	/*
	 * Method to filter from the answer the saved command memory address
	 * @param answer
	 * @return the address without the "0x" prefix, or null
	 */
	private String parseCommandsAreaAddress(String answer){
		// Takes the first space-separated token and drops its "0x". For example, "0x20001000
		// <...>" gives "20001000". A token without the prefix gives null.
		if (answer == null) return null;
		String address = null;
		StringTokenizer st = new StringTokenizer(answer, " ");
		int num = st.countTokens();
		if (num == 0) return null;
		address = st.nextToken();
		if(!address.startsWith("0x")) return null;
		else return address.substring(2);
	}
	
	/**
	 * Returns the error output of the last command.
	 */
	private String getErrorAnswer(){
		// This is stderr captured by the last newCommand. GDBConsole must already exist.
		return GDBConsole.errorAnswer;
	}
}
