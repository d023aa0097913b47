/*
 * Launches a remote kernel debug session from a CDT launch configuration. Before a launch,
 * buildForLaunch builds the workspace and then runs every builder of the project with a full
 * build, giving the make builder an install_kernel target. launch calls init, which first copies
 * host, port, prompt and architecture from the named remote configuration into the saved launch
 * configuration and then reads them back into fields. Only debug mode with the run start mode goes
 * on to launchRemoteDebugSession, which opens a remote console on the UI thread, waits for the
 * user to reset the target, creates the CDI session and wraps each target in a debug target. The
 * console factory and console id live in shared fields so every failure path can close the console
 * again.
 */
package com.pelviza.lxnetes.debug.launch.kernel;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.debug.LxnetesDebugPlugin;
import com.pelviza.lxnetes.debug.core.LxAppTargetConfiguration;
import com.pelviza.lxnetes.debug.internal.ui.LxLaunchConfigurationConstants;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConsole.RemoteConsolePlugin;
import com.pelviza.workbench.ui.remoteConsole.view.RemoteConsoleFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.core.ICDIDebugger;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDIAddressLocation;
import org.eclipse.cdt.debug.core.cdi.ICDIFunctionLocation;
import org.eclipse.cdt.debug.core.cdi.ICDILineLocation;
import org.eclipse.cdt.debug.core.cdi.ICDILocation;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDIBreakpoint;
import org.eclipse.cdt.debug.core.cdi.model.ICDIRuntimeOptions;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.IGDBServerMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeCommonBuildInfo;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

/**
 * Per-launch state sits in instance fields: init and refreshLaunchConfigurationValues fill the
 * connection values, and openRemoteConsole fills the factory and console id. Each launch
 * overwrites them.
 */
public class LxNETESKernelLaunchConfigurationDelegate extends
		AbstractCLaunchDelegate {
	public static final String LxNETES_LAUNCH_CONFIGURATION_TYPE = "com.pelviza.lxnetes.debug.LxNETESkernelLaunchConfiguration";

	/**
	 * Builder id matched against the project's build spec in installProject; a builder with this
	 * id is given the install_kernel argument map instead of its own arguments.
	 */
	private final String TARGET_BUILDER_ID = "org.eclipse.cdt.make.core.makeBuilder";

	/**
	 * Host taken from the launch's host attribute after the refresh; openRemoteConsole passes it
	 * to the console together with the port field.
	 */
	private String IP;
	/**
	 * Telnet port, first set from the remote configuration (23 when absent) and then replaced in
	 * init by the launch attribute.
	 */
	private int port;
	/**
	 * Console prompt from the remote configuration, falling back to "/ #"; it is only set when
	 * that configuration exists.
	 */
	private String prompt;
	private String transferDir;
	/**
	 * Looked up by name in refreshLaunchConfigurationValues; a null result there aborts the
	 * launch.
	 */
	IRemoteConfiguration remoteConfig;
	/**
	 * Captured on the UI thread by openRemoteConsole; later used to disconnect the console and to
	 * attach each process to it.
	 */
	RemoteConsoleFactory factory;
	/**
	 * Stays null until openRemoteConsole runs, and while it is null disconnectConsole does
	 * nothing.
	 */
	String remoteConsoleSecondaryId = null;

	/**
	 * Returns true or throws a CoreException with code 150; every failure is logged before it is
	 * thrown.
	 */
	protected boolean init(ILaunchConfiguration configuration)
			throws CoreException {
		try {
			// The refresh saves its working copy, so the configuration it returns already holds
			// the values written from the remote configuration when the attributes below are read.
			configuration = refreshLaunchConfigurationValues(configuration);

			// With the default connection on, this reads the host that the refresh just wrote from
			// the IP address or the host name; the plugin's current host is used only when the
			// attribute is absent.
			IP = configuration.getAttribute(
					IGDBServerMILaunchConfigurationConstants.ATTR_HOST,
					LxnetesPlugin.getDefault().getCurrentIPHost());

			// get the temporary directory to transfer the binary
			transferDir = LxnetesPlugin.completePath(configuration
					.getAttribute(
							LxLaunchConfigurationConstants.ATTR_REMOTE_TRANSFER_DIR,
							""));

			// The port is stored as a string attribute, for example "23", and parsed below.
			String portValue = configuration.getAttribute(
					LxLaunchConfigurationConstants.ATTR_TCP_CONNECTION_PORT,
					String.valueOf(LxnetesPlugin.getDefault()
							.getCurrentTelnetPort()));
			// This overwrites the telnet port set during the refresh with the launch attribute.
			// When the default connection is used, both hold the same value. A non-numeric value
			// throws NumberFormatException, which the catch below reports as a CoreException.
			port = Integer.parseInt(portValue);
			// Verify values
			if (IP == null || IP.length() == 0) {
				// An empty host is rejected here. Because the throw is inside the try, the catch
				// below wraps it again as "not supported".
				LxnetesDebugPlugin.logError(
						"Check current launch configuration. ", null);
				IStatus status = new Status(IStatus.ERROR,
						"com.pelviza.lxnetes.debug",
						150,
						"Check current launch configuration", //$NON-NLS-1$
						null);
				throw new CoreException(status);
			}
			return true;
		} catch (CoreException e) {
			// Catches both refresh failures, such as a missing remote configuration, and the
			// empty-host error above, keeping the original exception as the cause.
			LxnetesDebugPlugin.logError(
					"Current launch configuration is not supported", e);
			IStatus status = new Status(IStatus.ERROR,
					"com.pelviza.lxnetes.debug",
					150,
					"Current launch configuration is not supported.", e); //$NON-NLS-1$
			throw new CoreException(status);
		} catch (NumberFormatException e) {
			LxnetesDebugPlugin.logError(
					"Check current launch configuration. ", e);
			IStatus status = new Status(IStatus.ERROR,
					"com.pelviza.lxnetes.debug",
					150,
					"Check current launch configuration", e); //$NON-NLS-1$
			throw new CoreException(status);
		}
	}

	/**
	 * Update the configuration attributes from the latest remote configuration
	 * selected.
	 * 
	 * This method reads the settings from the selected remote configuration
	 * and updates its own launch configuration settings with these values.
	 * The host is taken from the IP address or from the host name, depending
	 * on the selection in the remote configuration.
	 */
	private ILaunchConfiguration refreshLaunchConfigurationValues(ILaunchConfiguration config) 
	throws CoreException {
		// Changes go to a working copy and reach the stored configuration only through doSave
		// below.
		ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();

		// An empty name falls back to the plugin's current configuration. The chosen name is then
		// written back below, so later launches keep it.
		String remoteConfigName = config.getAttribute(
				LxLaunchConfigurationConstants.ATTR_REMOTE_CONFIGURATION_NAME, 
				"");  //$NON-NLS-1$
		if (remoteConfigName.equals(""))   //$NON-NLS-1$
			// get the name of the current configuration
			remoteConfigName = LxnetesPlugin.getDefault().getCurrentConfigurationName();
		
		// With the default connection off, only the prompt, port, current flag, name and
		// architecture are refreshed; host, port and serial attributes keep the user's values.
		boolean useDef = config.getAttribute(
				LxLaunchConfigurationConstants.ATTR_USE_DEFAULT_CONNECTION,
				LxLaunchConfigurationConstants.USE_DEFAULT_CONNECTION_VAL_DEFAULT);
		
		remoteConfig = LxnetesDebugPlugin.getDefault().getRemoteConfiguration(remoteConfigName);
		boolean isCurrent = false;
		String ip = "";  //$NON-NLS-1$
		String architecture = "auto";  //$NON-NLS-1$
		// Sets the prompt and port fields as a side effect, before init reads the launch
		// attributes.
		if (remoteConfig != null) {
			prompt = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROMPT", 
					"/ #"); //used as a last resort if no prompt is specified //$NON-NLS-1$
			port = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.TELNET_PORT", 23);
			// Mirrors whether the remote configuration is marked as current; false when the
			// attribute is absent.
			isCurrent = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.CURRENT_CONFIGURATION", isCurrent);
			wc.setAttribute(
					LxLaunchConfigurationConstants.ATTR_USE_CURRENT_REMOTE_CONFIG, 
					isCurrent);
			wc.setAttribute(
					LxLaunchConfigurationConstants.ATTR_REMOTE_CONFIGURATION_NAME,
					remoteConfigName);
			// The architecture stays "auto" when the remote configuration does not set one.
			architecture = remoteConfig.getAttribute(
					"com.pelviza.workbench.remoteConfiguration.LxNETES.PROCESSOR_ARCH", 
					architecture);
			wc.setAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_TARGET_ARCH, 
					architecture);
			if (useDef) {
				// IP_SELECTION chooses between address and host name and defaults to the address.
				// If the chosen attribute is absent, ip stays empty and init later rejects it.
				boolean IPSelection = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_SELECTION", true);
				if (IPSelection)
					ip = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_ADDRESS", ip); 
				else
					ip = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.HOST_NAME", ip); 
				wc.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_HOST, 
						ip);
				// init reads back the console port written here, so with the default connection
				// the field and the attribute agree.
				wc.setAttribute(LxLaunchConfigurationConstants.ATTR_TCP_CONNECTION_PORT, 
						Integer.toString(port));
				// The GDB port, serial device and serial speed are reset to fixed defaults on
				// every refresh that uses the default connection.
				wc.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_PORT, 
						String.valueOf(LxLaunchConfigurationConstants.GDB_KERNEL_CONNECTION_PORT_DEFAULT));
				wc.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_DEV, 
						"/dev/ttyS0");
				wc.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_DEV_SPEED, 
						"115200");
			}
			// Save and update the configuration
			wc.doSave();
			// Returns the original, which now holds the saved values, rather than the working
			// copy.
			return wc.getOriginal();
		} else {
			// A name with no matching remote configuration aborts the launch before anything is
			// saved.
			Status status = new Status(IStatus.ERROR,
					"com.pelviza.lxnetes.debug",    //$NON-NLS-1$   
					150,
					"Remote Configuration selected does not exist", //$NON-NLS-1$
					null);
			throw new CoreException(status);
		}
	}

	/**
	 * init must run first because the later steps read the fields it sets. Only debug mode goes on
	 * to start a session.
	 */
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {

		if (monitor == null) {
			// A null monitor is replaced so the later steps can call it without checks.
			monitor = new NullProgressMonitor();
		}

		monitor.subTask("Initializing data ..."); //$NON-NLS-1$

		if (!init(configuration))
			return;

		if (mode.equals(ILaunchManager.RUN_MODE)) {
		} else if (mode.equals(ILaunchManager.DEBUG_MODE)) {
			launchDebugger(configuration, launch, monitor);
		}
	}

	/**
	 * Launch in Debug mode
	 */
	private void launchDebugger(ILaunchConfiguration config, ILaunch launch,
			IProgressMonitor monitor) throws CoreException {
		// launchRemoteDebugSession reports 1, 3, 3 and 1 of these 10 units.
		monitor.beginTask("Launching debugger session", 10); //$NON-NLS-1$

		if (monitor.isCanceled())
			return;

		try {
			// When the start-mode attribute is absent, run mode is assumed, which starts the
			// remote session.
			String debugMode = config.getAttribute(
					ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE,
					ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN);
			if (debugMode.equals(ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN)) {
				launchRemoteDebugSession(config, launch, monitor);
			}
			if (debugMode.equals(ICDTLaunchConfigurationConstants.DEBUGGER_MODE_ATTACH)) {
			}
			if (debugMode.equals(ICDTLaunchConfigurationConstants.DEBUGGER_MODE_CORE)) {
			}
		} finally {
			// done runs even when the session launch throws.
			monitor.done();
		}
	}

	/**
	 * Starts a remote kernel debug session: opens the remote console, asks the
	 * user to reset the target and attaches the debugger to the created targets.
	 */
	private void launchRemoteDebugSession(ILaunchConfiguration config,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask("Debugging Remote Kernel"); //$NON-NLS-1$

		// Declared outside the try so the catch can terminate a session that was created before a
		// later step failed.
		ICDISession dsession = null;
		try {

			monitor.subTask("Verifying project ..."); //$NON-NLS-1$
			// The base class helpers check the program path and the project. A null path falls to
			// the else branch and fails as not a recognized executable.
			IPath exePath = verifyProgramPath(config);
			ICProject project = verifyCProject(config);

			IBinaryParser.IBinaryObject exeFile = null;
			if (exePath != null) {
				exeFile = verifyBinary(project, exePath);

				monitor.subTask("Getting project values ..."); //$NON-NLS-1$
				String[] arguments = getProgramArgumentsArray(config);
				ICDebugConfiguration debugConfig = getDebugConfig(config);
				setDefaultSourceLocator(launch, config);
				String path = exePath.toOSString();
				// Only the file name of the local binary is kept; for example, a path ending in
				// build/vmlinux gives vmlinux.
				String programName = (new File(path)).getName();
				monitor.worked(1);

				if (monitor.isCanceled())
					return;

				path = transferDir + programName;

				for (int i = 0; i < arguments.length; i++)
					path += " " + arguments[i]; //$NON-NLS-1$

				// open the remote console tab
				boolean usePty = config.getAttribute(
						ICDTLaunchConfigurationConstants.ATTR_USE_TERMINAL,
						true);

				// TCP and serial connections open the console the same way
				boolean isTcp = config
						.getAttribute(
								IGDBServerMILaunchConfigurationConstants.ATTR_REMOTE_TCP,
								true);
				// This local hides the port field. The field (the telnet port) is still what
				// openRemoteConsole passes as the network port, while this value names the host
				// serial port.
				String port = config
						.getAttribute(
								LxLaunchConfigurationConstants.ATTR_HOST_CONSOLE_SERIAL_PORT,
								"/dev/ttyS1");
				// Host serial speed, "38400" when the attribute is absent.
				String baud = config
						.getAttribute(
								LxLaunchConfigurationConstants.ATTR_HOST_SERIAL_PORT_SPEED,
								"38400");

				if (isTcp)
					openRemoteConsole(config, programName,
							port, baud, prompt, null, usePty, true);
				else
					openRemoteConsole(config, programName,
							port, baud, prompt, null, usePty, true);

				monitor.worked(3);

				// The user must reset the target before the debugger connects. Cancel closes the
				// console and ends the launch without an error.
				if (!askQuestion("Information", //$NON-NLS-1$
						"Reset the target and press OK", false)) { //$NON-NLS-1$
					disconnectConsole();
					return;
				}

				// If this fails, createCDISession disconnects the console itself before the
				// exception reaches the catch below.
				dsession = createCDISession(config, launch, debugConfig, monitor);
				monitor.worked(3);

				// A cancel after the session exists terminates the session first, ignoring
				// termination errors, and then closes the console.
				if (monitor.isCanceled()) {
					try {
						dsession.terminate();
					} catch (CDIException ce) {
					}
					disconnectConsole();
					return;
				}

				setRuntimeOptions(config, dsession);
				monitor.worked(1);

				// These process attributes mark each created process as a debug-mode process.
				Map<String, String> map = getDefaultProcessMap();
				map.put("launch.mode",              //$NON-NLS-1$
						ILaunchManager.DEBUG_MODE);
				boolean stopInMain = config.getAttribute(
						ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN,
						false);
				// The cast to the MI Target is what makes setConfiguration and setSupended
				// available below.
				ICDITarget[] targets = dsession.getTargets();
				for (int i = 0; i < targets.length; i++) {
					Target target = (Target) targets[i];
					// Replaces the target's configuration before the debug target is built on it.
					target.setConfiguration(new LxAppTargetConfiguration(
							target));
					Process process = target.getProcess();
					IProcess iprocess = null;
					// Without an operating-system process, the debug target and the console get a
					// null IProcess.
					if (process != null) {
						iprocess = DebugPlugin.newProcess(launch, process,
								renderProcessLabel(exePath.toOSString()), map);
					}
					// If the temporary breakpoint fails, addApplStartBreakpoint asks the user
					// whether to continue.
					if (stopInMain) {
						addApplStartBreakpoint(targets[i]);
					}
					CDIDebugModel.newDebugTarget(launch, project.getProject(), target,
							renderTargetLabel(debugConfig), iprocess, exeFile,
							true, false, false, false);

					// Attaches the IProcess, which may be null, to the factory's last launched
					// console.
					factory.getLastLaunched().setProcess(iprocess);
					target.setSupended(true);
				}
			} else {
				throw new CoreException(new Status(IStatus.ERROR,
						"com.pelviza.lxnetes.debug", //$NON-NLS-1$
						"Program is not a recognized executable.", //$NON-NLS-1$
						null));
			}
		} catch (CoreException e) {
			// Any CoreException terminates a session that was already created and closes the
			// console before it is rethrown.
			try {
				if (dsession != null)
					dsession.terminate();
			} catch (CDIException ce) {
			}
			disconnectConsole();
			throw e;
		} finally {
			monitor.done();
		}
	}

	/**
	 * A failure here closes the console before it propagates. The debugger comes from the launch's
	 * debug configuration.
	 */
	private ICDISession createCDISession(ILaunchConfiguration config,
			ILaunch launch, ICDebugConfiguration debugConfig,
			IProgressMonitor monitor) throws CoreException {
		ICDISession session = null;

		try {
			ICDIDebugger debugger = debugConfig.createDebugger();
			session = launchOldDebugSession(config, launch, debugger, monitor);
		} catch (CoreException e) {
			disconnectConsole();
			throw e;
		}
		return session;
	}

	/**
	 * Creates the debugger session for the verified project binary.
	 */
	private ICDISession launchOldDebugSession(ILaunchConfiguration config,
			ILaunch launch, ICDIDebugger debugger, IProgressMonitor monitor)
			throws CoreException {
		// Checks path, project and binary again on its own; with a null path the debugger receives
		// a null binary.
		IBinaryParser.IBinaryObject exeFile = null;
		IPath exePath = verifyProgramPath(config); 
		ICProject project = verifyCProject(config);
		if (exePath != null) {
			exeFile = verifyBinary(project, exePath);
		}
		return debugger.createDebuggerSession(launch, exeFile, monitor);
	}

	private void setRuntimeOptions(ILaunchConfiguration config,
			ICDISession session) throws CoreException {
		// Arguments are read once, but the working directory and environment are recomputed for
		// each target.
		String[] arguments = getProgramArgumentsArray(config);
		try {
			ICDITarget[] dtargets = session.getTargets();
			for (int i = 0; i < dtargets.length; i++) {
				ICDIRuntimeOptions opt = dtargets[i].getRuntimeOptions();
				opt.setArguments(arguments);
				File wd = getWorkingDirectory(config);
				// Without a working directory, the target keeps its own default.
				if (wd != null) {
					opt.setWorkingDirectory(wd.getAbsolutePath());
				}
				opt.setEnvironment(getEnvironmentAsProperty(config));
			}
		} catch (CDIException e) {
			// abort throws a CoreException, which the catch in launchRemoteDebugSession turns into
			// session termination and console close.
			abort("Failed to set program arguments, environment or working directory.", //$NON-NLS-1$
					e, 150);
		}
	}

	/**
	 * Runs the base workspace build and then the install build; the value returned is the base
	 * class result.
	 */
	@Override
	public boolean buildForLaunch(ILaunchConfiguration configuration,
			String mode, IProgressMonitor monitor) throws CoreException {
		IProgressMonitor subMonitor = null;
		// A SubProgressMonitor is unwrapped, so the install step reports 100 ticks against the
		// underlying monitor instead of nesting inside the caller's sub-range.
		if (monitor instanceof SubProgressMonitor) {
			subMonitor = new SubProgressMonitor(
					((SubProgressMonitor) monitor)
							.getWrappedProgressMonitor(), 100);

		} else {
			subMonitor = new SubProgressMonitor(monitor, 100);
		}
		// build the workspace
		boolean buildws = super.buildForLaunch(configuration, mode, monitor);
		// Installation runs whatever buildws is, and reports to subMonitor rather than to the
		// monitor given to the base build.
		installProject(configuration, subMonitor);
		return buildws;
	}

	/**
	 * Copies the project's make settings into a fresh map-backed builder info whose full-build
	 * target is install_kernel. It then runs every builder of the build spec with a full build and
	 * feeds that map to the make builder.
	 */
	private void installProject(final ILaunchConfiguration config,
			IProgressMonitor monitor) throws CoreException {

		ICProject cProject = getCProject(config);

		IProject project;
		// A launch without a C project skips installation and only calls done.
		if (cProject != null)
			project = cProject.getProject();
		else
			project = null;

		if (project != null) {
			monitor.beginTask("Installing project " + project.getName(), 2); //$NON-NLS-1$
			// The project's existing make builder settings, used as the source of the values
			// copied below.
			final IMakeBuilderInfo buildInfo = MakeCorePlugin
					.createBuildInfo(project,
							"org.eclipse.cdt.make.core.makeBuilder"); //$NON-NLS-1$
			// infoMap backs info, so each setBuildAttribute call below writes into it. That map is
			// the argument set later handed to the make builder.
			final HashMap<String, String> infoMap = new HashMap<String, String>();
			IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(infoMap,
					TARGET_BUILDER_ID);

			info.setBuildAttribute(IMakeCommonBuildInfo.BUILD_COMMAND,
					buildInfo.getBuildCommand().toOSString());

			info.setBuildAttribute(IMakeCommonBuildInfo.BUILD_ARGUMENTS,
					buildInfo.getBuildArguments());

			info.setUseDefaultBuildCmd(buildInfo.isDefaultBuildCmd());
			info.setStopOnError(buildInfo.isStopOnError());
			// Enables full builds, so the FULL_BUILD request below uses the install_kernel target.
			info.setFullBuildEnable(true);

			info.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_FULL,
					"install_kernel"); //$NON-NLS-1$

			info.setEnvironment(buildInfo.getEnvironment());
			info.setAppendEnvironment(buildInfo.appendEnvironment());
			// Builds in the project's workspace path, for example /kernel for a project named
			// kernel.
			info.setBuildAttribute(IMakeCommonBuildInfo.BUILD_LOCATION, project
					.getFullPath().toString());

			// Same lookup as buildInfo; only its error parsers are copied.
			IMakeBuilderInfo projectInfo = MakeCorePlugin.createBuildInfo(
					project, TARGET_BUILDER_ID);
			info.setErrorParsers(projectInfo.getErrorParsers());

			// Runs as one workspace operation, so resource change notifications are batched until
			// all builders finish.
			IWorkspaceRunnable op = new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					// Builders run in build-spec order, and each one gets one tick of the monitor.
					ICommand[] commands = project.getDescription()
							.getBuildSpec();
					monitor.beginTask("", commands.length); //$NON-NLS-1$
					for (int i = 0; i < commands.length; ++i) {

						// Only the make builder gets the install map; every other builder runs a
						// full build with its own arguments.
						if (commands[i].getBuilderName().equals(
								TARGET_BUILDER_ID)) {
							project.build(
									IncrementalProjectBuilder.FULL_BUILD,
									TARGET_BUILDER_ID,
									infoMap,
									new SubProgressMonitor(monitor, 1));
						} else {
							project.build(
									IncrementalProjectBuilder.FULL_BUILD,
									commands[i].getBuilderName(),
									commands[i].getArguments(),
									new SubProgressMonitor(monitor, 1));
						}
					}
					monitor.done();
				}
			};

			ResourcesPlugin.getWorkspace().run(op, monitor);
		}

		monitor.done();
	}

	/**
	 * Plugin id that base class helpers such as abort use for their status objects.
	 */
	protected String getPluginID() {
		return "com.pelviza.lxnetes.debug";
	}

	/**
	 * Places a temporary breakpoint at a fixed line of init/main.c; the failure message refers to
	 * it as init.
	 */
	protected void addApplStartBreakpoint(ICDITarget target)
			throws DebugException {
		String functionName = "init";
		ICDILocation location = target.createLineLocation(
				"init/main.c", 650); //$NON-NLS-1$
		try {
			setInternalTemporaryBreakpoint(location, target);
		} catch (DebugException e) {
			// On failure the user is asked whether to continue. A yes answer swallows the error,
			// and the launch goes on.
			String message = "Unable to set temporary breakpoint in " //$NON-NLS-1$
					+ functionName
					+ ".\nReason: " + e.getStatus().getMessage() //$NON-NLS-1$
					+ "\nContinue?"; //$NON-NLS-1$
			IStatus newStatus = new Status(IStatus.WARNING, e.getStatus()
					.getPlugin(), 10000, message, null);
			if (!CDebugUtils.question(newStatus, this)) {
				// Declining rethrows with an OK-severity status that carries the original code and
				// message.
				throw new DebugException(new Status(IStatus.OK, e.getStatus()
						.getPlugin(), e.getStatus().getCode(), e.getStatus()
						.getMessage(), null));
			}
		}
	}

	/**
	 * Dispatches on the runtime type of the location, because each CDI breakpoint kind takes its
	 * own location interface. The breakpoint is temporary and has no condition.
	 */
	public void setInternalTemporaryBreakpoint(ICDILocation location,
			ICDITarget target) throws DebugException {
		try {
			if (location instanceof ICDIFunctionLocation) {
				target.setFunctionBreakpoint(ICDIBreakpoint.TEMPORARY,
						(ICDIFunctionLocation) location, null, false);
			} else if (location instanceof ICDILineLocation) {
				target.setLineBreakpoint(ICDIBreakpoint.TEMPORARY,
						(ICDILineLocation) location, null, false);
			} else if (location instanceof ICDIAddressLocation) {
				target.setAddressBreakpoint(ICDIBreakpoint.TEMPORARY,
						(ICDIAddressLocation) location, null, false);
			} else {
				// Any other location kind is reported with code 5010, the same code used below for
				// CDI failures.
				throw new DebugException(
						new Status(
								IStatus.ERROR,
								CDIDebugModel.getPluginIdentifier(),
								5010,
								"Target request failed: not_a_location.", //$NON-NLS-1$
								null));
			}
		} catch (CDIException e) {
			throw new DebugException(new Status(IStatus.ERROR,
					CDIDebugModel.getPluginIdentifier(),
					5010, e.getMessage(),
					null));
		}
	}
	
	/**
	 * Runs on the UI thread through syncExec, so the caller blocks until factory and
	 * remoteConsoleSecondaryId are set. The network endpoint comes from the IP and port fields,
	 * while localPort and baudrate carry the serial settings.
	 */
	private void openRemoteConsole(ILaunchConfiguration config, String program, 
			String localPort, String baudrate,
			String prompt, String cmd, boolean usePty, boolean isDebugging) {
		
		IWorkbench workbench = LxnetesDebugPlugin.getDefault().getWorkbench();
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {
				factory = RemoteConsolePlugin.getDefault().getRemoteConsoleFactory();
				remoteConsoleSecondaryId = factory.openConsole(config, program, 
						localPort, baudrate, prompt, cmd, IP, port, usePty, isDebugging);
			}
		});
	}
	
	/**
	 * Also runs synchronously on the UI thread, and does nothing if no console was opened.
	 */
	private void disconnectConsole() {
		IWorkbench workbench = LxnetesDebugPlugin.getDefault().getWorkbench();
		workbench.getDisplay().syncExec(new Runnable() {
			public void run() {
				if (remoteConsoleSecondaryId != null && factory != null)
					factory.disconnectConsole(remoteConsoleSecondaryId);
			}
		});
	}
	
	/**
	 * Ask question and wait for OK/Cancel dialog.
	 * 
	 * @param title Dialog title
	 * @param msg Question text
	 * @return <code>true</code> if user pushed OK, <code>false</code> if hit Cancel.
	 */
	protected boolean askQuestion(String title, String msg, 
			boolean defaultAnswer) {

		final String dlgTitle = title;
		final String dlgMsg = msg;

		// use an object to return value: necessary for runnable
		final Boolean[] mutableResponse = new Boolean[1];

		// syncExec blocks until the dialog closes, so mutableResponse is filled before it is read
		// below.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				Shell shell = LxnetesDebugPlugin.getDefault().getWorkbench().getDisplay().getActiveShell();
				MessageDialog dialog = new MessageDialog(shell, dlgTitle, null,
						dlgMsg, MessageDialog.INFORMATION, new String[] {
								IDialogConstants.OK_LABEL,
								IDialogConstants.CANCEL_LABEL }, 0);

				// Button index 0 is OK; Cancel or any other close result yields false.
				boolean dlgReply = (dialog.open() == 0); 
				mutableResponse[0] = new Boolean(dlgReply);
			}
		});
		// Unboxes the Boolean stored by the runnable.
		return mutableResponse[0];
	}

	// Target configuration for kernel debug sessions, without suspend support.
	class LxKernelTargetConfiguration extends LxAppTargetConfiguration {
		public LxKernelTargetConfiguration(Target target) {
			super(target);
		}

		public boolean supportsSuspend() {
			return false;
		}
	}
}
