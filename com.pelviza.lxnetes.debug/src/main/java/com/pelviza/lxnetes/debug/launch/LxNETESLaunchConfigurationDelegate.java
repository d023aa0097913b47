/*
 * Runs or debugs a C/C++ program on a remote target for an Eclipse CDT launch. init first
 * refreshes the launch configuration from the selected remote configuration, which saves host,
 * ports and architecture back into it and sets the connection fields (host, telnet port, prompt,
 * credentials, timeout, transfer directory) that every later step reads. Both modes then verify
 * the local executable, copy it to the transfer directory, and open a remote console on the
 * display thread that runs the remote command line. In debug mode that command line starts
 * gdbserver, and a CDI session then attaches to it. Because the fields carry state from one step
 * to the next, init must run before either mode.
 */
package com.pelviza.lxnetes.debug.launch;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.debug.LxnetesDebugPlugin;
import com.pelviza.lxnetes.debug.core.LxAppTargetConfiguration;
import com.pelviza.lxnetes.debug.internal.ui.LxLaunchConfigurationConstants;
import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.lxnetes.internal.RemoteTransfer;
import com.pelviza.lxnetes.internal.RemoteTransferException;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConsole.RemoteConsolePlugin;
import com.pelviza.workbench.ui.remoteConsole.view.RemoteConsoleFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.ICDIDebugger;
import org.eclipse.cdt.debug.core.ICDIDebugger2;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDIRuntimeOptions;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.IGDBServerMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbench;

/**
 * Remote Application launcher delegate.
 *
 */
public class LxNETESLaunchConfigurationDelegate extends AbstractCLaunchDelegate {

	// Constants
	public final static String LxNETES_LAUNCH_CONFIGURATION_TYPE = "com.pelviza.lxnetes.debug.LxNETESLaunchConfiguration"; //$NON-NLS-1$
	
	private static final String FTP_TRANSFER_DIR = "/tmp/";

	// Variables
	private String	IP;
	/**
	 * Telnet port of the console connection. refreshLaunchConfigurationValues sets it from the
	 * remote configuration (default 23), and init then replaces it with the launch configuration's
	 * TCP connection port text.
	 */
	private int		port;
	/**
	 * Shell prompt passed to the console factory, "/ #" unless the remote configuration sets one.
	 */
	private String	prompt;
	private String	user;
	/**
	 * Stays null unless the remote configuration sets REQUIRES_LOG_PASS; it is reset on every
	 * refresh together with user.
	 */
	private String	password;
	/**
	 * Console timeout passed to the TCP console, 3 unless the remote configuration sets one.
	 */
	private int		timeout;
	/**
	 * Remote directory the executable is copied into, and also the prefix of the remote command
	 * path, so both must agree.
	 */
	private String	transferDir;
	/**
	 * Set by refreshLaunchConfigurationValues, which throws instead of leaving it null; read again
	 * by transferFile, the serial run branch and the gdbserver cleanup.
	 */
	IRemoteConfiguration remoteConfig;
	/**
	 * Assigned inside the console runnables. Code after remoteLaunch can read it at once because
	 * syncExec returns only after the runnable has finished.
	 */
	RemoteConsoleFactory factory;
	/**
	 * Id returned by openConsole for the last console opened; disconnectConsole does nothing while
	 * it is null.
	 */
	String remoteConsoleSecondaryId = null;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.cdt.launch.AbstractCLaunchDelegate#init(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	protected boolean init(ILaunchConfiguration configuration) throws CoreException {
		// This method either returns true or throws a CoreException, so a false result never
		// reaches launch.
		try {
			// The refresh must come first: it can rewrite the host and port attributes that the
			// next lines read, and it fills remoteConfig, prompt, user, password and timeout.
			configuration = refreshLaunchConfigurationValues(configuration);
			
			// When the attribute is absent, the plugin's current IP host is used instead.
			IP = configuration.getAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_HOST,	LxnetesPlugin.getDefault().getCurrentIPHost());
			// An absent attribute gives an empty string, which goes through
			// LxnetesPlugin.completePath before it is stored.
			transferDir = (LxnetesPlugin.completePath(configuration.getAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_TRANSFER_DIR,	"")));
			String portText = configuration.getAttribute(LxLaunchConfigurationConstants.ATTR_TCP_CONNECTION_PORT,	"" + LxnetesPlugin.getDefault().getCurrentTelnetPort());
			// This overwrites the telnet port that refreshLaunchConfigurationValues read from the
			// remote configuration. When default connection is off, the launch configuration's own
			// port text wins. Non-numeric text raises NumberFormatException, which the catch below
			// reports as a CoreException.
			port = Integer.parseInt(portText);
			// The CoreException thrown here is caught by the first catch below, which logs it
			// again and rewraps it with the "not supported" message.
			if (IP == null || IP.length() == 0) {
				LxnetesDebugPlugin.logError("Check current launch configuration. ", null); //$NON-NLS-1$
				IStatus status = new Status(IStatus.ERROR, "com.pelviza.lxnetes.debug",
		                150, "Check current launch configuration", null); //$NON-NLS-1$
				throw new CoreException(status);
			}
			return true;
		} catch (CoreException e) {
			LxnetesDebugPlugin.logError("Current launch configuration is not supported", e); //$NON-NLS-1$
			IStatus status = new Status(IStatus.ERROR, "com.pelviza.lxnetes.debug",
	                150, "Current launch configuration is not supported.", e); //$NON-NLS-1$
			throw new CoreException(status);
		} catch (NumberFormatException e) {
			LxnetesDebugPlugin.logError("Check current launch configuration. ", e); //$NON-NLS-1$
			IStatus status = new Status(IStatus.ERROR, "com.pelviza.lxnetes.debug",
	                150, "Check current launch configuration", e); //$NON-NLS-1$
			throw new CoreException(status);
		}
	}
	
	/**
	 * Reads the remote configuration, writes the resolved values into a working copy, saves it and
	 * returns the original. Throws when no remote configuration exists under the resolved name.
	 */
	private ILaunchConfiguration refreshLaunchConfigurationValues(ILaunchConfiguration config) throws CoreException{
		ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();

		//
		// Getting General parameters
		//
		boolean isCurrent = config.getAttribute(LxLaunchConfigurationConstants.ATTR_USE_CURRENT_REMOTE_CONFIG,	LxLaunchConfigurationConstants.USE_CURRENT_REMOTE_CONFIG);
		// An empty name falls back to the plugin's current configuration name, both when "use
		// current" is on and when the stored name is blank.
		String remoteConfigName = ""; //$NON-NLS-1$
		if (!isCurrent) {
			remoteConfigName = config.getAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_CONFIGURATION_NAME, ""); //$NON-NLS-1$
		}
		if(remoteConfigName.equals(""))	//$NON-NLS-1$
			remoteConfigName = LxnetesPlugin.getDefault().getCurrentConfigurationName();

		//
		// Getting connection parameters
		//
		boolean useDef = config.getAttribute(LxLaunchConfigurationConstants.ATTR_USE_DEFAULT_CONNECTION,	LxLaunchConfigurationConstants.USE_DEFAULT_CONNECTION_VAL_DEFAULT);
		// Looked up by name; a null result leads to the error in the else branch at the end of
		// this method.
		remoteConfig = LxnetesDebugPlugin.getDefault().getRemoteConfiguration(remoteConfigName);
		String ip = ""; //$NON-NLS-1$
		String architecture = "auto"; //$NON-NLS-1$
		// Cleared on each refresh so credentials from an earlier launch do not carry over when the
		// new remote configuration needs no login.
		user = null;
		password = null;

		if (remoteConfig != null) {
			//
			// Reset console properties
			//
			
			prompt = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROMPT", "/ #"); //$NON-NLS-1$
			timeout = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TIMEOUT", 3);
			if(remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.REQUIRES_LOG_PASS", false)) {
				user = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_LOGIN", ""); //$NON-NLS-1$
				password = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_PASSWORD", ""); //$NON-NLS-1$
			}
			port = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_PORT", 23);
			// The resolved name is saved even when it came from the fallback, so the launch
			// configuration records which remote configuration was used.
			wc.setAttribute(LxLaunchConfigurationConstants.ATTR_USE_CURRENT_REMOTE_CONFIG, isCurrent);
			wc.setAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_CONFIGURATION_NAME, remoteConfigName);
			architecture = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROCESSOR_ARCH", architecture);
			wc.setAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_TARGET_ARCH, architecture);
			
			// With the default connection on, the host (IP address or host name, chosen by
			// IP_SELECTION) and the telnet port are copied into the launch configuration. With it
			// off, the launch configuration keeps its own host and port text, which init then
			// reads.
			if (useDef) {
				boolean ipSelected = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_SELECTION", true);
				if (ipSelected) {
					ip = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_ADDRESS",	ip);  //$NON-NLS-1$
				} else {
					ip = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.HOST_NAME", ip);  //$NON-NLS-1$
				}
				wc.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_HOST, ip);
				wc.setAttribute(LxLaunchConfigurationConstants.ATTR_TCP_CONNECTION_PORT, port + ""); //$NON-NLS-1$
			}
			 
			// useDef is reused here for the separate GDB connection flag. When it is on, the GDB
			// port is reset to GDB_APP_CONNECTION_PORT_DEFAULT.
			useDef = config.getAttribute(LxLaunchConfigurationConstants.ATTR_USE_DEFAULT_GDB_CONNECTION,	LxLaunchConfigurationConstants.USE_DEFAULT_GDB_CONNECTION_VAL_DEFAULT);
			if (useDef) {
				wc.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_PORT, LxLaunchConfigurationConstants.GDB_APP_CONNECTION_PORT_DEFAULT + ""); //$NON-NLS-1$
			}
			
			// doSave writes the working copy to the stored configuration, so init reads the
			// refreshed attributes from the original returned below.
			wc.doSave();
			
			return wc.getOriginal();
		}else{
			Status status = new Status(IStatus.ERROR, "com.pelviza.lxnetes.debug",
					150, "Remote Configuration selected does not exist", null); //$NON-NLS-1$
			throw new CoreException(status);
		}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.cdt.launch.AbstractCLaunchDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration,
	 *      java.lang.String, org.eclipse.debug.core.ILaunch,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {

		// Callers may pass null, and every step below calls the monitor without checking it.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		monitor.subTask("Initializing data ..."); //$NON-NLS-1$
		if (!init(configuration)) {
			return;
		}

		//
		// Checking launch mode
		//
		if (mode.equals("run")) { //$NON-NLS-1$
			runRemoteApplication(configuration, launch, monitor);
		}
		if (mode.equals("debug")) { //$NON-NLS-1$
			launchDebugger(configuration, launch, monitor);
		}
	}

	/**
	 * Copies the executable to the target, opens a console that runs it, and attaches a debug
	 * process to that console.
	 */
	private void runRemoteApplication(ILaunchConfiguration config, ILaunch launch, IProgressMonitor monitor) throws CoreException {

		// Ten work units in total: 1 + 1 + 2 + 2 + 4.
		monitor.beginTask("Launching Remote C/C++ Application", 10); //$NON-NLS-1$

		// check for cancellation
		if (monitor.isCanceled()) {
			return;
		}

		try {
			monitor.worked(1);
			monitor.subTask("Verifying project ..."); //$NON-NLS-1$		
			// verify program path
			IPath exePath = verifyProgramPath(config);
			ICProject project = verifyCProject(config);
			if (exePath != null) {
				verifyBinary(project, exePath);

				monitor.worked(1);
				monitor.subTask("Getting project values ..."); //$NON-NLS-1$
				// program arguments
				String[] arguments = getProgramArgumentsArray(config);
				// commandArray holds the local executable path first and is used here only for the
				// process label.
				ArrayList<String> command = new ArrayList<String>(1 + arguments.length);
				command.add(exePath.toOSString());
				command.addAll(Arrays.asList(arguments));
				String commandArray[] = command.toArray(new String[command.size()]);
				boolean usePty = config.getAttribute("org.eclipse.cdt.launch.use_terminal", true); //$NON-NLS-1$

				monitor.worked(2);
				monitor.subTask("Transferring program to the remote target ..."); //$NON-NLS-1$
				
				// Configure the transfer
				String dest = transferDir;
				String path = exePath.toOSString();
				File f = new File(path);
				String programName = f.getName();
	
				// Move the file
				if(!transferFile(path, programName, remoteConfig, new NullProgressMonitor()))
					abort("Remote program file does not exist", new FileNotFoundException(dest + programName + " not found"), 104); //$NON-NLS-1$//$NON-NLS-2$

				monitor.worked(2);
				// Builds the remote command line. With transferDir "/tmp/", program "app" and
				// arguments ["-v", "3"], path becomes "/tmp/app -v 3".
				path = dest + programName;
				// Add parameters
				for (int i = 0; i < arguments.length; i++) 
					path += " " + arguments[i]; //$NON-NLS-1$
				
				monitor.subTask("Launching Remote C/C++ Application"); //$NON-NLS-1$

				//Add environment
				String[] env = LxnetesDebugPlugin.getDefault().getRemoteEnvironment(config);
				// With env ["A=1", "B=2"] the command becomes "env -i A=1 B=2 /tmp/app -v 3". env
				// -i starts from an empty environment, so only the listed variables are set.
				if (env != null) {
					StringBuffer buffer = new StringBuffer("env -i "); //$NON-NLS-1$
					for (int i = 0; i < env.length; i++) 
					 buffer.append(env[i] + " "); //$NON-NLS-1$
					path = buffer.toString() + path;
				}
				
				// TCP is the default. It opens a telnet console using the host, port, prompt,
				// credentials and timeout set by init.
				boolean isTcp = config.getAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_REMOTE_TCP, true);
				if(isTcp)
					remoteLaunch(config, programName, IP, port, prompt, user, password, path, usePty, false, timeout);					
				else{
					// Serial console defaults: /dev/ttyS1 at 38400 baud.
					String consoleSerialPort = config.getAttribute(LxLaunchConfigurationConstants.ATTR_HOST_CONSOLE_SERIAL_PORT, "/dev/ttyS1"); //$NON-NLS-1$
					String baudrate = config.getAttribute(LxLaunchConfigurationConstants.ATTR_HOST_SERIAL_PORT_SPEED, "38400"); //$NON-NLS-1$
					// IP is reloaded from the remote configuration because the serial remoteLaunch
					// passes the IP and port fields, not its own parameters, to the console
					// factory.
					boolean ipSelected = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_SELECTION", true);
					if (ipSelected) {
						IP = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_ADDRESS",	"");  //$NON-NLS-1$
					} else {
						IP = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.HOST_NAME", "");  //$NON-NLS-1$
					}
					remoteLaunch(config, programName, consoleSerialPort, baudrate, prompt, path, usePty, false);
				}
				monitor.worked(4);
				Map<String, String> map = new HashMap<String, String>();
				map.put("launch.mode", "run"); //$NON-NLS-1$ //$NON-NLS-2$
					
				// Pauses three seconds after the console opens. Then a debug process with no
				// underlying Process, labelled with the local executable path, is created and
				// attached to the console the factory launched last.
				sleep(3000);
				factory.getLastLaunched().setProcess(DebugPlugin.newProcess(launch, null, renderProcessLabel(commandArray[0]), map));	
			} else {
				// Reached when verifyProgramPath gives no path.
				throw new CoreException(new Status(IStatus.ERROR, "com.pelviza.lxnetes.debug", "Program is not a recognized executable.", //$NON-NLS-1$
						null));
			}
		} finally {
			// Runs on every exit path, including the exceptions from transfer and verification.
			monitor.done();
		}
	}

	private void launchDebugger(ILaunchConfiguration config, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		monitor.beginTask("Launching debugger session", 10); //$NON-NLS-1$
		// check for cancellation
		if (monitor.isCanceled()) {
			return;
		}

		try {
			// Start mode defaults to "run", and only "run" starts a remote debug session here.
			String debugMode = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run"); //$NON-NLS-1$ //$NON-NLS-2$
			if (debugMode.equals("run")) { //$NON-NLS-1$
				launchRemoteDebugSession(config, launch, monitor);
			} else {
				if (debugMode.equals("attach")) { //$NON-NLS-1$
				} else {
					if (debugMode.equals("core")) { //$NON-NLS-1$
					} else {
					}
				}
					
			}

		}  finally {
			monitor.done();
		}
	}
	
	/**
	 * Copies the executable, starts it under gdbserver in a remote console, creates a CDI session,
	 * and registers one debug target for each CDI target. A failure after the session exists
	 * terminates it before rethrowing.
	 */
	private void launchRemoteDebugSession(ILaunchConfiguration config, ILaunch launch,
			IProgressMonitor monitor) throws CoreException {
		// check for cancellation
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask("Debugging Remote C/C++ application"); //$NON-NLS-1$
		// Null until createCDISession succeeds, so the outer catch terminates a session only when
		// one was created.
		ICDISession dsession = null;
		try {
			monitor.subTask("Verifying project ...");		//$NON-NLS-1$
			// verify program path
			IPath exePath = verifyProgramPath(config);
			ICProject project = verifyCProject(config);

			IBinaryParser.IBinaryObject exeFile = null;
			if (exePath != null) {
				exeFile = verifyBinary(project, exePath);

				monitor.subTask("Getting project values ...");		//$NON-NLS-1$
				// program arguments
				String[] arguments = getProgramArgumentsArray(config);

				// find out the debugger trying to use.
				ICDebugConfiguration debugConfig = getDebugConfig(config);
				setDefaultSourceLocator(launch, config);
				
				// Configure the transfer
				String dest = transferDir;
				String path = exePath.toOSString();
				File f = new File(path);
				String programName = f.getName();

				// Move the file
				monitor.subTask("Transferring file ..."); //$NON-NLS-1$
				if(!transferFile(path, programName, remoteConfig, new NullProgressMonitor()))
					abort("Remote program file does not exist", new FileNotFoundException(dest + programName + " not found"), 104); //$NON-NLS-1$//$NON-NLS-2$
					
				monitor.worked(1);
				if (monitor.isCanceled()) {
					return;
				}
				
				monitor.subTask("Launching remote application ..."); //$NON-NLS-1$			
				path = dest + programName;
				// Add parameters
				for (int i = 0; i < arguments.length; i++) 
					path += " " + arguments[i]; //$NON-NLS-1$

				// Holds only the "env -i ..." prefix, or nothing. Unlike run mode, the prefix goes
				// before "gdbserver", not before the program path.
				String command = ""; //$NON-NLS-1$
				//Add environment
				String[] env = LxnetesDebugPlugin.getDefault().getRemoteEnvironment(config);
				if (env != null) {
					StringBuffer buffer = new StringBuffer("env -i "); //$NON-NLS-1$
					for (int i = 0; i < env.length; i++) 
					 buffer.append(env[i] + " "); //$NON-NLS-1$
					command = buffer.toString();
				}							
					
				boolean usePty = config.getAttribute("org.eclipse.cdt.launch.use_terminal", true); //$NON-NLS-1$
				boolean isTcp = config.getAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_REMOTE_TCP, true);
				if(isTcp){
					// This local port is the gdbserver listen port; the console itself connects on
					// this.port. With GDB port "10000" the remote command line is "gdbserver
					// :10000 /tmp/app -v 3".
					String port = config.getAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_PORT, LxLaunchConfigurationConstants.GDB_APP_CONNECTION_PORT_DEFAULT +""); //$NON-NLS-1$
					remoteLaunch(config, programName, IP, this.port, prompt, user, password, command + "gdbserver :" + port + " " + path, usePty, true, this.timeout); //$NON-NLS-1$ //$NON-NLS-2$				
				}else{
					String consoleSerialPort = config.getAttribute(LxLaunchConfigurationConstants.ATTR_HOST_CONSOLE_SERIAL_PORT, "/dev/ttyS1"); //$NON-NLS-1$
					// gdbserver talks over the target serial port (default /dev/ttyS0), while the
					// console uses the host serial port (default /dev/ttyS1).
					String targetSerialPort = config.getAttribute("com.pelviza.lxnetes.debug.TARGET_DEBUG_SERIAL_PORT", "/dev/ttyS0"); //$NON-NLS-1$ //$NON-NLS-2$
					String baudrate = config.getAttribute(LxLaunchConfigurationConstants.ATTR_HOST_SERIAL_PORT_SPEED, "38400"); //$NON-NLS-1$
					remoteLaunch(config, programName, consoleSerialPort, baudrate, prompt, command + "gdbserver " + targetSerialPort + " " + path, usePty, true); //$NON-NLS-1$ //$NON-NLS-2$				
				}
				
				// Waits three seconds in one-second steps before the debugger tries to connect to
				// gdbserver.
				int timer = 3;
				while (timer != 0){
					sleep(1000);
					timer--;
				}
				monitor.worked(3);
				
				// create the debugger session. Without one, gdbserver is ended (with the program it
				// holds) from another shell of the target: the console's hangup does not reach it.
				try {
					dsession = createCDISession(config, launch, debugConfig, monitor);
				} catch (CoreException e) {
					// Opens a separate command connection and kills the process whose command line
					// matches "gdbserver .* " followed by the remote program path, then closes the
					// console and rethrows. dsession is still null here, so the outer catch
					// terminates nothing.
					RemoteCommandLauncher launcher = RemoteCommandLauncher.connectToRemoteConfig(remoteConfig);
					launcher.sendCommand("pkill -f 'gdbserver .* " + dest + programName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					launcher.disconnect();
					disconnectConsole();
					throw e;
				}
				monitor.worked(3);
				
				//process canceled
				if (monitor.isCanceled()) {
					// On cancel, the session is terminated with any CDIException ignored, and the
					// console is closed.
					try {
						dsession.terminate();
					} catch (CDIException e1) {
					}
					disconnectConsole();
					return;
				}
				
				// do any target specific configuration
				setRuntimeOptions(config, dsession);
				monitor.worked(1);
				
				// create the process, debug target
				config.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_PROTOCOL, "mi"); //$NON-NLS-1$
				Map<String, String> map = getDefaultProcessMap();
				map.put("launch.mode", "debug"); //$NON-NLS-1$ //$NON-NLS-2$
				// When stop-at-main is off, stopSymbol stays null. When it is on, the symbol
				// defaults to "main".
				boolean stopInMain = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", false); //$NON-NLS-1$
				String stopSymbol = null;
				if (stopInMain) {
					stopSymbol = launch.getLaunchConfiguration().getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL", "main"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// Each CDI target is cast to the MI Target and given an LxAppTargetConfiguration
				// before its debug target is created. A target without a Process still gets a
				// debug target, with a null IProcess.
				ICDITarget[] targets = dsession.getTargets();
				sleep(3000);
				for (int i = 0; i < targets.length; i++) {
					Target target = (Target)targets[i];
					target.getMISession();
					target.setConfiguration(new LxAppTargetConfiguration(target));
					Process process = target.getProcess();
					
					IProcess iprocess = null;
					if (process != null) {
						String label = renderProcessLabel(exePath.toOSString());
						iprocess = DebugPlugin.newProcess(launch, process, label, map);
					}
					
					CDIDebugModel.newDebugTarget(launch, project.getProject(), target, renderTargetLabel(debugConfig), iprocess, exeFile, true, false, stopSymbol, true);
					// Each pass replaces the console's process, so with several targets the last
					// one's IProcess stays attached.
					factory.getLastLaunched().setProcess(iprocess);
				}	
			}else {
				throw new CoreException(new Status(IStatus.ERROR, "com.pelviza.lxnetes.debug", "Program is not a recognized executable.", //$NON-NLS-1$
						null));
			}
		} catch (CoreException e) {
			// Any CoreException ends an existing session; CDIException from terminate is ignored
			// so the original error is what gets rethrown.
			try {
				if (dsession != null) {
					dsession.terminate();
				}
			} catch (CDIException e1) {
			}
			throw e;
		} 
		finally {
			monitor.done();
		}
		
	}

	/**
	 * Debuggers that implement ICDIDebugger2 receive the local executable file; older ones receive
	 * the parsed binary object.
	 */
	private ICDISession createCDISession(ILaunchConfiguration config, ILaunch launch, ICDebugConfiguration debugConfig, IProgressMonitor monitor) throws CoreException {
		ICDISession session = null;
		ICDIDebugger debugger = debugConfig.createDebugger();
		if (debugger instanceof ICDIDebugger2) {
			session = launchDebugSession(config, launch, (ICDIDebugger2)debugger, monitor);
		} else {
			session = launchOldDebugSession(config, launch, debugger, monitor);
		}
		return session;
	}

	/**
	 * Launches a debug session based on the associated debugger.
	 *
	 * @param config launch configuration
	 * @param launch launch element to contribute source locator and process to
	 * @param debugger associated debugger
	 * @param monitor progress monitor
	 * @return a debug session (CDI)
	 * @exception CoreException
	 */
	private ICDISession launchDebugSession(ILaunchConfiguration config, ILaunch launch, ICDIDebugger2 debugger, IProgressMonitor monitor) throws CoreException {
		IPath path = verifyProgramPath(config);
		return debugger.createSession(launch, path.toFile(), monitor);
	}

	/**
	 * Uses the deprecated createDebuggerSession. exeFile stays null when no program path is found.
	 */
	@SuppressWarnings("deprecation")
	private ICDISession launchOldDebugSession(ILaunchConfiguration config, ILaunch launch, ICDIDebugger debugger, IProgressMonitor monitor) throws CoreException {
		IBinaryParser.IBinaryObject exeFile = null;
		IPath exePath = verifyProgramPath(config);
		ICProject project = verifyCProject(config);
		if (exePath != null) {
			exeFile = verifyBinary(project, exePath);
		}
		return debugger.createDebuggerSession(launch, exeFile, monitor);
	}

	/**
	 * Sets the runtime options such as program arguments, working directory,
	 * and environment variables.
	 */
	private void setRuntimeOptions(ILaunchConfiguration config, ICDISession session) throws CoreException {
		// Arguments are read once and applied to every target. The working directory and
		// environment are set per target, and the directory is skipped when getWorkingDirectory
		// gives null.
		String[] arguments = getProgramArgumentsArray(config);
		try {
			ICDITarget[] dtargets = session.getTargets();
			for (int i = 0; i < dtargets.length; i++) {
				ICDIRuntimeOptions opt = dtargets[i].getRuntimeOptions();
				opt.setArguments(arguments);

				File wd = getWorkingDirectory(config);
				if (wd != null) {
					opt.setWorkingDirectory(wd.getAbsolutePath());
				}

				opt.setEnvironment(getEnvironmentAsProperty(config));
			}
		}catch (CDIException e) {
			abort("Failed to set program arguments, environment or working directory.", e, 150); //$NON-NLS-1$
		}
	}
	
	/**
	 * An interruption only ends the wait early; callers continue as if the full time had passed.
	 */
	private void sleep(long milliseconds){
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
		}
	}
	
	protected String getPluginID(){
		return "com.pelviza.lxnetes.debug"; //$NON-NLS-1$
	}
	
	/* ---------------------------------------------------------------- Utility methods ---------------------------------------------------------------- */	
	private boolean transferFile(String localPath, String fileName, IRemoteConfiguration config, IProgressMonitor monitor) throws CoreException{
		// Connects with the remote configuration, checks the local file, deletes the remote copy
		// and copies the file into transferDir. Returns the copy result, so false means the copy
		// did not complete. A failed connection or a missing local file throws a CoreException
		// (codes 150 and 104).
		RemoteTransfer transfer = new RemoteTransfer(config);
		boolean copied = false;
		try {
			if(!transfer.connect()){
				LxnetesDebugPlugin.logError("Not connected to remote target (" + IP + ")", null); //$NON-NLS-1$ //$NON-NLS-2$
				IStatus status = new Status(IStatus.ERROR, "com.pelviza.lxnetes.debug", 
				     150, "Not connected to remote target (" + IP + ")", null);  //$NON-NLS-1$//$NON-NLS-2$
				throw new CoreException(status);
			}

			boolean localExists = transfer.localFileExists(localPath);
			if (!localExists) {
				FileNotFoundException e = new FileNotFoundException(localPath + " not found"); //$NON-NLS-1$
				LxnetesDebugPlugin.logError("Remote Transfer Error: local file " + localPath + " does not exist", e);			 //$NON-NLS-2$//$NON-NLS-1$
				IStatus status = new Status(IStatus.ERROR, "com.pelviza.lxnetes.debug", 
				104, "Local file " + localPath + " does not exist", e);  //$NON-NLS-1$ //$NON-NLS-2$
				throw new CoreException(status);
			}
			// Always transfer the latest version of the file
			transfer.deleteRemoteFile(transferDir, fileName);
			copied = transfer.copyToRemoteDirectory(localPath, transferDir, fileName, true, monitor);
			transfer.disconnect();
		} catch (RemoteTransferException e) {
			// A disconnect failure is ignored so the original transfer error is what the caller
			// sees.
			try {
				transfer.disconnect();
			} catch (RemoteTransferException e1) {}
			LxnetesDebugPlugin.logError(e.getMessage(), e);
			IStatus status = new Status(IStatus.ERROR, "com.pelviza.lxnetes.debug", 
			150, e.getMessage(), e);
			throw new CoreException(status);
		}
		return copied;
	}
	
	/**
	 * Prints the command to standard error, then opens the TCP console on the display thread.
	 * syncExec blocks until factory and remoteConsoleSecondaryId are set.
	 */
	private void remoteLaunch(final ILaunchConfiguration config, final String program, final String IP, final int port, final String prompt, 
			final String user, final String password, final String cmd, final boolean usePty, final boolean isDebugging, final int timeout) {
		System.err.println(cmd);
		IWorkbench workbench = LxnetesDebugPlugin.getDefault().getWorkbench();
		workbench.getDisplay().syncExec(new Runnable() {
			@Override
			public void run(){
				factory = RemoteConsolePlugin.getDefault().getRemoteConsoleFactory();				
				remoteConsoleSecondaryId = factory.openConsole(config, program, IP, port, prompt, cmd, user, password, usePty, isDebugging, timeout); 
			}
		});
	}
	
	/**
	 * Serial variant. Besides the serial port, baud rate and command, it passes the IP and port
	 * fields to openConsole rather than values given as parameters.
	 */
	private void remoteLaunch(final ILaunchConfiguration config, final String program, final String localPort, final String baudrate, final String prompt, 
			final String cmd, final boolean usePty, final boolean isDebugging) {
		IWorkbench workbench = LxnetesDebugPlugin.getDefault().getWorkbench();
		workbench.getDisplay().syncExec(new Runnable() {
			@Override
			public void run(){
				factory = RemoteConsolePlugin.getDefault().getRemoteConsoleFactory();				
				remoteConsoleSecondaryId = factory.openConsole(config, program, localPort, baudrate, prompt, cmd, IP, port, usePty, isDebugging); 
			}
		});
	}

	/**
	 * Runs on the display thread and does nothing until a console has been opened and the factory
	 * is set.
	 */
	private void disconnectConsole(){
		IWorkbench workbench = LxnetesDebugPlugin.getDefault().getWorkbench();
		workbench.getDisplay().syncExec(new Runnable() {
			@Override
			public void run(){
				if(remoteConsoleSecondaryId != null && factory != null)
					factory.disconnectConsole(remoteConsoleSecondaryId);
			}
		});
	}
	
	/**
	 * Opens an SWT error dialog on the active workbench window's shell, so it needs that window to
	 * exist when called.
	 */
	private void errorMessage (String title, String message){
		IWorkbench workbench = LxnetesDebugPlugin.getDefault().getWorkbench();
		MessageDialog.openError(workbench.getActiveWorkbenchWindow().getShell(),	title, message);
	}
	
}
