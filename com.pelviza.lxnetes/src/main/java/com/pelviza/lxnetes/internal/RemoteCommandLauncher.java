package com.pelviza.lxnetes.internal;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.workbench.core.io.AbstractRemoteCommandLauncher;
import com.pelviza.workbench.core.io.telnet.JavaTelnet;
import com.pelviza.workbench.core.io.telnet.TelnetTimeOutException;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;

/**
 * This class defines all the methods needed to access the remote device
 * through a Telnet connection to send it commands, to copy files ...
 */
public class RemoteCommandLauncher extends AbstractRemoteCommandLauncher implements IRemoteCommandLauncher{

	/**
	 * Stays null if opening the session throws, so every use checks for null first.
	 */
	private JavaTelnet telnet;
	private String IP;
	private int port;
	private boolean requiresLogPass;
	private String login;
	private String password;

	// ----------------------------------------
	// Connection
	// ----------------------------------------

	/**
	 * @param IP remote IP address
	 * @param port remote device Telnet port
	 * @param requiresLogPass
	 * @param login
	 * @param password
	 * @param prompt
	 * @param timeout
	 */
	protected RemoteCommandLauncher(String IP, int port, boolean requiresLogPass, String login, String password, String prompt, int timeout) {
		this.IP = IP;
		this.port = port;
		this.requiresLogPass = requiresLogPass;
		this.login = login;
		this.password = password;
		
		// getPrompt() is what answer parsing strips later; a null prompt gives PROMPT there.
		if (prompt != null)
			setPrompt(prompt);
		else
			setPrompt(getDefaultPrompt());
		
		setTimeOut(timeout);
		status = new AbstractRemoteCommandLauncher.Status(this);

		if (telnet != null && telnet.isConnect())
			disconnect();

		// No connection failure is thrown to the caller: each one becomes an error message, so
		// callers always get an object back and must check its state.
		try {
			prompt = getPrompt();
			telnet = new JavaTelnet(IP, port, prompt, getTimeOut());
			if (requiresLogPass) {
				try {
					//a timeout waiting for the login request means the device doesn't require login/password
					telnet.newCommand(null, " login:", getTimeOut() * 1000);
					// Login order is fixed: wait for the login request, send the user name and
					// wait for the password request, then send the password and wait for the
					// prompt.
					try {
						telnet.newCommand(login, "Password:", getTimeOut() * 1000);
						telnet.newCommand(password, prompt, getTimeOut() * 1000);
						setErrorMessage("", 0, true);
					}
					catch (TelnetTimeOutException c) {
						// A timeout after the credentials are sent is told apart by whether the
						// partial answer holds the device's login rejection.
						if(telnet.answer != null && telnet.answer.indexOf("Login incorrect") != -1){ 
							setErrorMessage("Login/password incorrect. Check the current remote configuration", -1, false);
						}
						else{
							setErrorMessage("Time out. Check target connection: " + IP, -1, false);
						}
					}
				}
				catch(TelnetTimeOutException c) {
					setErrorMessage("No needs login/password. Check the current remote configuration", -1, false);
				}
			}
			else {
				// Without login the first read must reach the prompt; a login request in the
				// partial answer means the device does want credentials.
				try {
					telnet.newCommand(null, prompt, getTimeOut() * 1000);
					setErrorMessage("", 0, true);
				} catch (TelnetTimeOutException e) {
					if(telnet.answer != null && telnet.answer.indexOf(" login:") != -1){
						setErrorMessage("Needs login/password. Check the current remote configuration.", -1, false);
					}
					else{
						setErrorMessage("Time out. Check target connection: " + IP, -1, false);
					}
				}

			}

		}
		catch(NoRouteToHostException e) { 
			setErrorMessage("No route to target device: " + IP, -1, false);
		}
		catch(UnknownHostException  e){ 
			setErrorMessage("Could not find IP: " + IP, -1, false);
		}
		catch(ConnectException e) {
			setErrorMessage("Unable to connect to target device", -1, false);
		}
		catch(SocketTimeoutException e) {
			setErrorMessage("Connect timed out: " + IP, -1, false);
		}
		catch(IOException e) {
			// Reached only for IOExceptions not matched above; the more specific socket catches
			// must stay before this one.
			LxnetesPlugin.logError("IOException while connecting with the target device " + IP + "@" + port, e);
			setErrorMessage("Error while establishing connection with the target device: " + IP + "@" + port + "\n" + e.getMessage(), -1, false);
		}

	}

	/**
	 * This method creates and initialize the remote command launcher 
	 * @param IP
	 * @param port
	 * @param prompt
	 * @param timeout time out 
	 * @return RemoteCommandLauncher object
	 */
	public static RemoteCommandLauncher connect(String IP, int port, String prompt, int timeout) {
		return new RemoteCommandLauncher(IP, port, false, null, null, prompt, timeout);

	}
	
	/**
	 * This method creates and initialize the remote command launcher 
	 * @param IP
	 * @param port
	 * @param requiresLogPass
	 * @param login
	 * @param password
	 * @param prompt
	 * @param timeout time out 
	 * @return RemoteCommandLauncher object
	 */
	public static RemoteCommandLauncher connect(String IP, int port, boolean requiresLogPass, String login, String password, String prompt, int timeout) {
		return new RemoteCommandLauncher(IP, port, requiresLogPass, login, password, prompt, timeout);

	}
	
	/**
	 * This method creates and initialize the remote command launcher
	 * with the default plugin values 
	 * @return RemoteCommandLauncher object
	 */
	public AbstractRemoteCommandLauncher connect() {
		return connectToCurrent();
	}
	
	/**
	 * This method creates and initialize the remote command launcher
	 * with the default plugin values 
	 * @return RemoteCommandLauncher object or null if no Current Configuration
	 */
	public static RemoteCommandLauncher connectToCurrent() {
		if (LxnetesPlugin.getDefault().getCurrentConfiguration() == null)
			return null;
		String IPaddr = LxnetesPlugin.getDefault().getCurrentIPHost();
		int port = LxnetesPlugin.getDefault().getCurrentTelnetPort();
		int timeout = LxnetesPlugin.getDefault().getCurrentTelnetTimeOut();
		String prompt = LxnetesPlugin.getDefault().getCurrentPrompt();
		boolean requiresLP = LxnetesPlugin.getDefault().currentRequiresLogPass();
		String login = null;
		String passw = null;
		// Credentials are read only when required; otherwise they are passed as null.
		if (requiresLP){
			login = LxnetesPlugin.getDefault().getCurrentTelnetLogin();
			passw = LxnetesPlugin.getDefault().getCurrentTelnetPassword();
		}
		return new RemoteCommandLauncher(IPaddr, port, requiresLP, login, passw, prompt, timeout);
	}
	
	/**
	 * This method creates and initialize the remote command launcher
	 * with the values read from the given remote configuration 
	 * @param config
	 * @return RemoteCommandLauncher object or null if the configuration is null
	 * or its attributes cannot be read
	 */
	public static RemoteCommandLauncher connectToRemoteConfig(IRemoteConfiguration config){
		if (config == null) 
			return null;
		// Unlike connectToCurrent, credentials are empty strings rather than null when no login is
		// required.
		String login = "";
		String passw = "";
		try {
			// The selection flag picks which attribute supplies the host; a missing one yields an
			// empty host string.
			boolean useIP = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_SELECTION", true);
			String IPaddr;
			if(useIP)
				IPaddr = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_ADDRESS", "");
			else
				IPaddr = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.HOST_NAME", "");
			// Missing attributes fall back to the interface defaults: port 23, a 3 second timeout
			// and the "/ #" prompt.
			int port = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_PORT", RemoteCommandLauncher.PORT);
			int timeout = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TIMEOUT", RemoteCommandLauncher.TIMEOUT);
			String prompt = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROMPT", RemoteCommandLauncher.PROMPT);
			boolean requiresLP = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.REQUIRES_LOG_PASS", false);
			if (requiresLP){
				login = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_LOGIN", "");
				passw = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_PASSWORD", "");
			}
			return new RemoteCommandLauncher(IPaddr, port, requiresLP, login, passw, prompt, timeout);
		} catch (CoreException e) {
			//the configuration attributes could not be read
		}

		// Any attribute that cannot be read ends here without connecting.
		return null;
	}


	public boolean disconnect(){
		// exit is sent with no expected prompt and a zero wait, then the socket is closed.
		if(telnet != null && telnet.isConnect()){
			try{
				telnet.newCommand(EXIT_CMD, null, 0L); 
				telnet.disconnect();
			}
			catch (IOException e) {
				setErrorMessage("Error while disconnecting from remote system: " + IP +"@"+ port, -1, false);
				LxnetesPlugin.logError("IOException while disconnecting from remote system", e);
				return false;
			}
			catch (TelnetTimeOutException c){
				// Only an IOException makes this return false; a timeout is recorded and true is
				// still returned.
				setErrorMessage("Time out. Check target connection: " + IP, -1, true);
			}
			finally {
				if (telnet.isConnect()) {
					try {
						telnet.disconnect();
					}
					catch (Exception e) {
						LxnetesPlugin.logError("Exception while closing connection to remote system", e);
					}
				}
			}
		}
		// Also true when no session was open.
		return true;
	}
	
	/**
	 * Returns the default prompt of this remote system
	 * 
	 * @return the default prompt of this remote system
	 */
	public String getDefaultPrompt() {
		return PROMPT;
	}

	/**
	 * Returns the default timeout of this remote system
	 * 
	 * @return the default timeout of this remote system
	 */
	public int getDefaultTimeout() {
		return TIMEOUT;
	}
	

	/**
	 * Returns the port used to comunicate whith this remote system
	 * 
	 * @return the port used to comunicate whith this remote system
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return the IP
	 */
	public String getIP() {
		return IP;
	}
	
	public boolean requiresLoginPassword() {
		return requiresLogPass;
	}
	
	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	public boolean isConnected(){
		if (telnet == null)
			return false;
		return telnet.isConnect();
	}


	// ----------------------------------------
	// Send Command
	// ----------------------------------------

	public boolean sendCommand(String command, String prompt, int timeout){
		// timeout is in seconds and is converted to milliseconds for the session.
		if(telnet != null && telnet.isConnect() == true){
			try{
				telnet.newCommand(command, prompt, timeout * 1000); 
				// A timeout can show up either as this flag or as the exception below; both fail
				// the command.
				if(telnet.TimeOut) {
					setErrorMessage("Time Out Error: sending command " + command, -1, false);
					return false;
				}
				else {
					// The stored answer has the echoed command removed, so checkErrors and callers
					// see only the output.
					remoteAnswer = parseEcho(telnet.answer, command);
					return checkErrors(remoteAnswer);
				}
			}
			catch (IOException e) {
				setErrorMessage("Error while sending command: " + command, -1, false);
				LxnetesPlugin.logError("IOException while sending comand " + command, e);
				return false;
			}
			catch (TelnetTimeOutException c){
				setErrorMessage("Time out. Check target connection: " + IP, -1, false);
				return false;
			}
		}
		else{
			setErrorMessage("Unable to connect to target device", -1, false);
			return false;
		}
	}
	
	/**
	 * Checks if the answer corresponds with an fail 
	 * @param answer 
	 * @return <code>true</code> if there is no problem 
	 * <code>false</code> in other case
	 */
	protected boolean checkErrors(String answer) {
		// The order of tests decides which message wins when an answer holds several markers. For
		// "rm: x: No such file or directory\n/ #" the message is the text after the first ": " up
		// to the prompt, "x: No such file or directory\n"; this relies on a colon followed later
		// by the prompt.
		if(answer == null)
			return false;
		else if(answer.indexOf(NO_FILE) != -1) {
			setErrorMessage(answer.substring(answer.indexOf(":") + 2, answer.indexOf(getPrompt())), -1, true);
			return false;
		}
		else if(answer.indexOf(PERMISSION_DENIED) != -1) {
			setErrorMessage(PERMISSION_DENIED, -1, true);
			return false;
		}
		else if(answer.indexOf(CANNOT_CREATE) != -1) {
			setErrorMessage(answer.substring(answer.indexOf(":") + 2, answer.indexOf(getPrompt())), -1, true);
			return false;
		}
		else if(answer.indexOf(NOT_FOUND) != -1) {
			setErrorMessage(answer.substring(answer.indexOf(":") + 2, answer.indexOf(getPrompt())), -1, true);
			return false;
		}
		else{
			// Success clears any earlier error message.
			setErrorMessage("", 0, true);
			return true;
		}
	}

	public boolean remoteCopy(String remoteSource, String remoteDest, String tempName){
		remoteDest = LxnetesPlugin.completePath(remoteDest);

		// A non-null tempName is appended directly to the completed destination path, giving the
		// copy a new name.
		if (tempName != null) //is a new file name
			remoteDest += tempName;

		// Every path is single-quoted so spaces and shell characters reach cp as one literal
		// argument.
		String command = COPY_CMD + " " + COPY_RECURSIVE_OPT + " " + COPY_FORCE_OPT +
								" " + shellQuote(remoteSource) + " " + shellQuote(remoteDest);


		return sendCommand(command, getTimeOut());

	}

	public boolean remoteInstallation(String remoteSource, String remoteDest, String tempName, String permissions, int timeout){
		// Any negative timeout selects the launcher default.
		if (timeout < 0) 
			timeout = getTimeOut();

		remoteDest = LxnetesPlugin.completePath(remoteDest);

		if (tempName != null) //is a new file name
			remoteDest += tempName;

		String command =  INSTALL_CMD + " " + INSTALL_MODE_OPT + " " + shellQuote(permissions) +
		                         	 " " + shellQuote(remoteSource)	+ " " + shellQuote(remoteDest);


		return sendCommand(command, timeout);
	}


	public boolean deleteRemoteFileDir(String remotePath){
		// rm -rf removes directories recursively and reports nothing for missing paths.
		String command = DEL_CMD + " " + DEL_OPT + " " + shellQuote(remotePath);
		
		return sendCommand(command, getTimeOut());
	}

	public boolean createRemoteDir(String remotePath, String dirName){
		String mkCmd= MKDIR_CMD + " " + MKDIR_OPT + " " +  shellQuote(LxnetesPlugin.completePath(remotePath) + dirName);

		// The existence check and mkdir are separate commands; an existing directory gives this
		// message instead of mkdir's error.
		if(checkRemoteDirExists(remotePath, dirName)){
			setErrorMessage("Directory " +  LxnetesPlugin.completePath(remotePath) + dirName +
			                " already exists", -1, false);
			return false;
		}
		return sendCommand(mkCmd, getTimeOut()); 
	}

	public boolean checkRemoteDirExists(String remotePath, String dirName){
		boolean exists = false;

		// -F marks directories with a trailing "/" and -1 prints one name per line; grep only
		// narrows the list, and the exact match "name/" is made below.
		String command = LS_CMD + " " + LS_INDICATOR_OPT + " " + LS_SINGLE_COLUMN + " " +
						 shellQuote(remotePath) + " | " + GREP_CMD + " " + shellQuote(dirName);

		if(sendCommand(command, getTimeOut())){
			if(remoteAnswer != null) {
				StringTokenizer tok = new StringTokenizer(remoteAnswer, "\n");

				while(tok.hasMoreTokens() && !exists) {
					exists = tok.nextToken().equals(dirName + "/");
				}
			}
		}
		return exists;
	}
	
	public boolean checkRemoteFileExists(String remotePath, String fileName){
		boolean exists = false;

		String command = LS_CMD + " " + LS_INDICATOR_OPT + " " + LS_SINGLE_COLUMN + " " +
						 shellQuote(remotePath) + " | " + GREP_CMD + " " + shellQuote(fileName);

		if(sendCommand(command, getTimeOut())){
			if(remoteAnswer != null) {
				StringTokenizer tok = new StringTokenizer(remoteAnswer, "\n");
				String t = null;
				while(tok.hasMoreTokens() && !exists) {
					t = tok.nextToken();
					// A plain file lists as its name, or with a trailing "*" when executable;
					// directories and links never match here.
					exists = (t.equals(fileName) || t.equals(fileName + "*"));
				}
			}
		}
		return exists;
	}
	
	/**
	 * Looks for a symbolic link in the given remote path
	 * @param remotePath
	 * @param fileLink
	 * @return the link target, or null if the link is not found
	 */
	public String checkRemoteLinkExists(String remotePath, String fileLink){
		boolean exists = false;

		String command = LS_CMD + " " + LS_INDICATOR_OPT + " " + LS_SINGLE_COLUMN + " " +
						 shellQuote(remotePath) + " | " + GREP_CMD + " " + shellQuote(fileLink);

		if(sendCommand(command, getTimeOut())){
			if(remoteAnswer != null) {
				StringTokenizer tok = new StringTokenizer(remoteAnswer, "\n");
				String t = null;
				while(tok.hasMoreTokens() && !exists) {
					t = tok.nextToken();
					// Under -F a symbolic link lists as its name followed by "@".
					exists = (t.equals(fileLink + "@"));
				}
				if (exists){
					// A second, long listing is needed because only that form shows "name ->
					// target".
					command = LS_CMD + " " + LS_LIST_OPT + " " +
					shellQuote(remotePath) + " | " + GREP_CMD + " " + shellQuote(fileLink);
					if(sendCommand(command, getTimeOut())){
						if(remoteAnswer != null) {
							tok = new StringTokenizer(remoteAnswer, "\n");
							while(tok.hasMoreTokens()) {
								String token = tok.nextToken();
								// Lines of a long listing that describe links start with the type
								// letter "l".
								if (token.startsWith("l")){
									// For "lrwxrwxrwx 1 root root 6 lib -> lib.so" the last word
									// before the arrow is "lib", and " lib.so" is returned with
									// the space after the arrow kept.
									String[] links = token.split("->");
									if(links.length > 1){
										String[] features = links[0].split(" ");
										if (features[features.length -1].equals(fileLink)){
											return links[1];
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	public String lsCommand(String path, int timeout) {
		//escape shell special characters in path
		path = escapePath(path);

		String command = LS_CMD + " " + LS_LIST_OPT + " " +
		path;

		// Only exactly -1 selects the default here; other negative values are passed on.
		if (timeout == -1)
			timeout = getTimeOut();
		// The success flag is not used; an error is recognised below from the first line of the
		// answer instead.
		remoteAnswer = null;
		sendCommand(command, timeout);
		String answer = getAnswer();
		if (answer == null)
			return null;

		StringTokenizer tokFiles = new StringTokenizer(answer, "\n\r");
		if (tokFiles.hasMoreTokens()){
			String file = tokFiles.nextToken();
			StringTokenizer tokFile = new StringTokenizer(file, " ");
			String[] features = new String[tokFile.countTokens()];
			int i = 0;
			while (tokFile.hasMoreTokens()){
				features[i] = tokFile.nextToken();
				i++;
			}
			// A first line such as "ls: /tmp/x: No such file or directory" means ls failed and
			// gives null; it is compared against the escaped path.
			if((i > 1)&& features[0].equals("ls:") && features[1].equals(path + ":")){
				return null;
			}
			return answer;
		}
		else{
			return answer;
		}
	}
	
	/**
	 * Escapes with a backslash every character with a special meaning
	 * for the shell, except the wildcards
	 * @param path
	 * @return the escaped path
	 */
	private String escapePath(String path) {
		StringBuffer newPath = new StringBuffer();
		
		for(int i = 0; i < path.length(); i++){
			char c = path.charAt(i);
			// Letters, digits and the listed punctuation pass through and everything else gets a
			// backslash, so "my dir/a(1)" becomes "my\ dir/a\(1\)".
			if (!Character.isLetterOrDigit(c) && "/._-+,:=@%*?~".indexOf(c) == -1)
				newPath.append("\\");
			newPath.append(c);
			
		}
		
		return newPath.toString();
	}

	/**
	 * Encloses the given argument in single quotes so that the shell
	 * takes it as a single literal word
	 * @param arg
	 * @return the quoted argument
	 */
	private static String shellQuote(String arg) {
		if (arg == null)
			arg = "";
		// A single quote cannot appear inside single quotes, so each one is closed, emitted
		// escaped and reopened: it's becomes 'it'\''s'. Null becomes ''.
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	public String psCommand(int timeout){
		String command = PS_CMD + " " + PS_OPT;

		if (timeout == -1)
			timeout = getTimeOut();
			
		if (sendCommand(command, timeout))
			return getAnswer();
		else
			return null;
		
	}
	
	public boolean reboot(String prompt, int timeout){

		return sendCommand(REBOOT_CMD, null, timeout);
	}

	public String readRemoteFile(String path, int timeout) {
		String command = CAT_CMD + " "  + CAT_OPT + shellQuote(path);
	
		if(timeout == -1)
			timeout = getTimeOut();
				
		if(sendCommand(command, timeout))
			return getAnswer();
		else
			return null;
	}
	
	// ----------------------------------------
	// Manage registers
	// ----------------------------------------

	public String loadRegisterValue(String address, int length, int mode){
		// The length serves as both access width and byte count, so only 1, 2 or 4 build a
		// command; other lengths end as "Command null".
		String command = readRegisterValueCommand(address, length, mode);		
		if(command != null) {
			if(sendCommand(command, getTimeOut())){
				String answer = getAnswer();
				// Output that is not a hex value fails the read and becomes the error message.
				if(verifyRegisterValue(answer))
					return answer;
				else 
					return null; 
			}
			else
				return null;
		}
		else {
			setErrorMessage("Command null", -1, false);
			return null;
		}
	}

	/**
	 * Verifies if the value loaded from the registerd is valid
	 * @param value
	 * @return <code>true</code> if the value is OK 
	 * <code>false</code> if is not
	 */
	private boolean verifyRegisterValue(String value) {
		// The prompt is stripped from a local copy only; the caller still receives the full
		// answer. For "0x1F\n/ #" this gives "0x1F\n", and dropping "0x" and the last character
		// leaves "1F" to check.
		if(value.startsWith("0x")){
			if (value.endsWith(getPrompt()))
				value = value.substring(0, value.length() - getPrompt().length());
			
			String v = value.substring(2, value.length()-1);
			for(int i = 0; i < v.length(); i++){
				//The characters of the register can be between 0 and 9,
				//small letters between a and f
				//or capital letters between A and F
				if((v.charAt(i) <= '9' && v.charAt(i) >= '0') ||
						(v.charAt(i) >= 'a' && v.charAt(i) <= 'f') ||
						(v.charAt(i) >= 'A' && v.charAt(i) <= 'F'))
					continue;
				else{
					setErrorMessage(value, -1, true);
					return false;
				}
			}
			return true;
		}
		else{
			setErrorMessage(value, -1, true);
			return false;
		}
	}

	public boolean writeRegisterValue(String address, int length, String data, int mode){
		String command = writeRegisterValueCommand(address, length, data, mode);		
		if(command != null) {
			return sendCommand(command, getTimeOut());
		}
		else {
			setErrorMessage("Command null", -1, false);
			return false;
		}
	}


	/**
	 * Creates a command to read a memory register
	 * @param address
	 * @param length
	 * @param mode
	 * @return the command
	 */
	private String readRegisterValueCommand(String address, int length, int mode){
		return readMemoryValueCommand(address, length, length, mode);
	}

	/**
	 * Creates a command to write a memory register
	 * @param address
	 * @param length
	 * @param data
	 * @param mode
	 * @return the command
	 */
	private String writeRegisterValueCommand(String address, int length, String data, int mode){
		return writeMemoryValueCommand(address, length, length, data, mode);
	}
		
	
	/**
	 * Creates a command to read the memory
	 * @param address
	 * @param access
	 * @param length
	 * @param mode
	 * @return the command
	 */
	private String readMemoryValueCommand(String address, int access, int length, int mode){
		// Address 1000, width 4, mode 1 build "memwatch -r -w -l 4 -a '0x1000' -v 1"; the address
		// is given without "0x", which is added here.
		String command = MEMTOOL_PATH + MEMTOOL + " " + READ_OPT + " ";
		switch(access){
		case 1: //read byte access
			command += BYTE_ACCESS_OPT;
			break;
		case 2: //read halfword access
			command += HALFWORD_ACCESS_OPT;
			break;
		case 4: //read word access
			command += WORD_ACCES_OPT;
			break;
		default:
			command = null;
			break;
		}
		if(command != null) {
			command += " " + NUMBER_BYTES_OPT + " " + length + " " + ADDRESS_OPT + 
			" " + shellQuote("0x" + address) + " " + VERBOSE_OPT + " " + mode;
		}  

		return command;
	}

	/**
	 * Creates a command to write the memory
	 * @param address
	 * @param access
	 * @param length
	 * @param data
	 * @param mode
	 * @return the command
	 */
	private String writeMemoryValueCommand(String address, int access, int length, String data, int mode){
		// Same layout as the read command plus "-d" data; data is also given without "0x".
		String command = MEMTOOL_PATH + MEMTOOL + " " + WRITE_OPT + " ";

		switch(access){
		case 1: //write byte access
			command += BYTE_ACCESS_OPT;
			break;
		case 2: //write halfword access
			command += HALFWORD_ACCESS_OPT;
			break;
		case 4: //write word access
			command += WORD_ACCES_OPT;
			break;
		default:
			command = null;
			break;
		}
		if(command != null) {
			command += " " + NUMBER_BYTES_OPT + " " + length + " " + ADDRESS_OPT + " " + shellQuote("0x" +
			address) + 	" " + DATA_OPT +  " " + shellQuote("0x" + data) + " " + VERBOSE_OPT + " " + mode;

		}  

		return command;
	}

	/**
	 * Removes the echoed command from the beginning of the answer
	 * @param answer
	 * @param command
	 * @return the answer without the echoed command
	 */
	private String parseEcho(String answer, String command){
		if(answer != null && command != null){
			if(answer.startsWith(command)){
				// Drops the echoed command and the one separator character after it, so "ls\n/ #"
				// for command "ls" gives "/ #".
				return answer.substring(command.length() + 1);
			}
		}
		return answer;
	}
	
	public boolean setReadingRegisters(boolean reading) {
		return false;
	}

}
