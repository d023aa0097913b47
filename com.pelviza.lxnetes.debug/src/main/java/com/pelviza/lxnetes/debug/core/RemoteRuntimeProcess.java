package com.pelviza.lxnetes.debug.core;

import com.pelviza.lxnetes.debug.LxnetesDebugPlugin;
import com.pelviza.lxnetes.debug.internal.ui.LxLaunchConfigurationConstants;
import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConsole.RemoteConsolePlugin;
import com.pelviza.workbench.ui.remoteConsole.view.RemoteConsole;
import com.pelviza.workbench.ui.remoteConsole.view.RemoteConsoleFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * Stands in for a process running on a remote target. It has no local streams and learns of the
 * exit by polling the target.
 */
public class RemoteRuntimeProcess extends PlatformObject implements IProcess {

	private ILaunch fLaunch;

	private int fExitValue;
	
	private String fName;

	private final static int MAX_WAIT_FOR_DEATH_ATTEMPTS = 10;

	private final static int TIME_TO_WAIT_FOR_THREAD_DEATH = 500; //milliseconds

	private boolean fTerminated;
	
	private RemoteProcessMonitorThread fMonitor;

	private Map<String, String> fAttributes;

	public RemoteRuntimeProcess(ILaunch launch, Process process, String name, Map<?, ?> attributes) {
		// The launch must be set before the monitor is built, because its constructor reads the
		// launch configuration.
		setLaunch(launch);
		// Initialize the process attributes
		initializeAttributes(attributes);
		fName = name;
		fTerminated = false;
		// The monitor starts before the process is added to the launch and before the creation
		// event fires.
		fMonitor = new RemoteProcessMonitorThread(this);
		fMonitor.start();
		launch.addProcess(this);
		fireCreationEvent();
	}

	private void initializeAttributes(Map<?, ?> attributes) {
		if (attributes != null) {
			Iterator<?> keys = attributes.keySet().iterator();
			while (keys.hasNext()) {
				// Keys and values must be Strings, or the casts throw ClassCastException.
				String key = (String)keys.next();
				setAttribute(key, (String)attributes.get(key));
			}
			return;
		}
	}

	public String getLabel() {
		return fName;
	}

	protected void setLaunch(ILaunch launch) {
		fLaunch = launch;
	}

	public ILaunch getLaunch() {
		return fLaunch;
	}

	public IStreamsProxy getStreamsProxy() {
		return null;
	}

	public void setAttribute(String key, String value) {
		if (fAttributes == null) {
			fAttributes = new HashMap<String, String>(5);
		}
		Object origVal = fAttributes.get(key);
		// Setting a key to its current value fires no change event. A new key or a changed value
		// fires one.
		if (origVal != null && origVal.equals(value)) {
			return;
		}
		fAttributes.put(key, value);
		fireChangeEvent();
	}

	public String getAttribute(String key) {
		if (fAttributes == null) {
			return null;
		}
		return fAttributes.get(key);
	}

	public int getExitValue() throws DebugException {
		if (isTerminated()) {
			return fExitValue;
		}
		throw new DebugException(new Status(IStatus.ERROR, DebugPlugin.getUniqueIdentifier(), DebugException.TARGET_REQUEST_FAILED,
				"Exit value not available until process terminates.", null)); 
	}
	
	public boolean canTerminate() {
		return !fTerminated;
	}
	
	public boolean isTerminated() {
		return fTerminated;
	}
	
	public void terminate() throws DebugException {
		if (!isTerminated()) {
			
			boolean kill = false;
			// Tries up to 10 times and sleeps 500 ms after each try, about 5 seconds in all. The
			// console is disconnected asynchronously on the UI thread, so success often shows only
			// on a later try.
			for (int attempts = 0; attempts < MAX_WAIT_FOR_DEATH_ATTEMPTS; attempts++){
				if (kill) {
					fExitValue = 0;
					return;
				}

				kill = fMonitor.killApplication();
				//wait a moment before checking status
				try{
					Thread.sleep(TIME_TO_WAIT_FOR_THREAD_DEATH);
				}
				catch (InterruptedException e){
					//ignore
				}
			}

			if (kill) {
				fExitValue = 0;
				return;
			}

			// If no try succeeds, the exit value is -1, the monitor thread is stopped and a
			// DebugException is thrown.
			fExitValue = -1;
			if (fMonitor != null) {
				fMonitor.killThread();
				fMonitor = null;
			}
			IStatus status = new Status(IStatus.ERROR, DebugPlugin.getUniqueIdentifier(),DebugException.TARGET_REQUEST_FAILED, "Terminate failed", null);
			throw new DebugException(status);
		}
	}
	
	protected void terminated() {
		// The flag and exit value are set before the terminate event, so listeners already see the
		// process as terminated with exit value 0.
		fTerminated = true;
		fExitValue = 0;
		
		// kill the application
		RemoteProcessMonitorThread monitor = fMonitor;
		if (monitor != null) {
			monitor.killApplication();
		}
		fireTerminateEvent();
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IProcess.class)) {
			return this;
		}
		if (adapter.equals(IDebugTarget.class)) {
			ILaunch launch= getLaunch();
			IDebugTarget[] targets= launch.getDebugTargets();
			for (int i= 0; i < targets.length; i++) {
				// Returns the debug target whose process is this one, or null if no target in the
				// launch owns it.
				if (equals(targets[i].getProcess())) {
					return targets[i];
				}
			}
			return null;
		}
		return super.getAdapter(adapter);
	}
	
	protected void fireCreationEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
	}
	
	/**
	 * Fires an event
	 * 
	 * @param event debug event to fire
	 */
	protected void fireEvent(DebugEvent event) {
		DebugPlugin manager= DebugPlugin.getDefault();
		if (manager != null) {
			manager.fireDebugEventSet(new DebugEvent[] { event });
		}
	}
	
	/**
	 * Fires a terminate event for this process.
	 */
	protected void fireTerminateEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
	}
	
	/**
	 * Fires a change event for this process.
	 */
	protected void fireChangeEvent() {
		fireEvent(new DebugEvent(this, DebugEvent.CHANGE));
	}

	/**
	 * Thread to monitor remote process and notice when it exits.
	 */
	class RemoteProcessMonitorThread extends Thread {
		
		/**
		 * Whether this thread has been asked to exit
		 */
		protected volatile boolean fExit;

		/**
		 * The underlying operating system process.
		 */
		protected Process fOSProcess;
		
		protected RemoteConsole console;
		
		protected Integer fRemoteProcessPID;
		
		protected RemoteCommandLauncher launcher;
		
		protected String programName;
		
		/**
		 * RemoteProcess being observed
		 */
		protected RemoteRuntimeProcess fRemoteRuntimeProcess;
		
		/**
		 * The thread currently waiting for the application to exit.
		 */
		protected Thread fThread;
		
		/**
		 * A lock to ensure that the thread terminated by this object is the thread
		 * that is registered on this object.
		 */
		private final Object fThreadLock = new Object(); 
		
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// If killThread ran before this thread started, fExit is set and the thread returns at
			// once.
			synchronized (fThreadLock) {
				if (fExit) {
					return;
				}
				fThread = Thread.currentThread();
			}
			// Search only while the remote connection is available
			while(!fExit && launcher != null && launcher.isConnected()){
				searchPid();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Thread.interrupted();
				}
						
			}
			// Arbitrary time to try to flush console messages for normal exit
			try {
				Thread.sleep(500);
			} catch (InterruptedException ignore) {
				Thread.interrupted();
			}
			if (!fExit) {
				fRemoteRuntimeProcess.terminated();
			}
			fThread = null;
		}

		private void searchPid() {
			boolean found = false;
			int retries = 0;
			
			// Queries the target up to 5 times before treating the process as gone.
			while (retries < 5)
			{


				String[] list = getListofPIDs();
				for(int i=0;i < list.length; i++)
				{
					try {
						if (fRemoteProcessPID.intValue() ==  Integer.parseInt(list[i]))
						{
							found = true;
							break;
						}
					} catch (NumberFormatException e) {
						// A non-numeric entry ends this pass as not found.
						found = false;
						break;
					}
				}
				if (found) break;
				retries ++;
			}
			if (!found && launcher != null) 
			{
				launcher.disconnect();

			}
		}

		private String[] getListofPIDs() {
			// Only the first line of the reply is used, split on spaces. For example, "123 456\n#
			// " yields {"123", "456"}.
			String GETPIDCMD = "pidof " + programName;
			String answer ="";
			String[] pids = {}; // default

			// Without a program name or launcher the list is empty, so searchPid will disconnect.
			if (programName == null || launcher == null) return pids;

			if (launcher.sendCommand(GETPIDCMD, 3))
			{
				answer = launcher.getAnswer();
			}
			if (answer == null) {
				return pids;
			}
			// Filter the prompt from the text
			StringTokenizer toc = new StringTokenizer(answer, "\n");
			if (toc.countTokens()>=1)
			{
				answer = toc.nextToken();
			}
			toc = new StringTokenizer(answer.trim(), " ");
			if (toc.countTokens()>= 1)
			{
				pids = new String[toc.countTokens()];
				for( int i = 0; i<pids.length; i++)
					pids[i] = toc.nextToken().trim();
			}
			return pids;
		}

		/**
		 * Creates a new remote process monitoring thread for the given remote process. When started, the
		 * thread polls the remote target for the process and fires an event when it is no longer
		 * found.
		 * 
		 * @param remoteProcess remote process to monitor
		 */
		public RemoteProcessMonitorThread(RemoteRuntimeProcess remoteProcess) {
			super("Remote Process monitor"); //$NON-NLS-1$
			setDaemon(true);
			fRemoteRuntimeProcess = remoteProcess;
			RemoteConsoleFactory factory = RemoteConsolePlugin.getDefault().getRemoteConsoleFactory();
			console = factory.getLastLaunched();
			// The PID comes from the most recently launched remote console, so this process must
			// be created right after that launch.
			fRemoteProcessPID = console.getChildProcessPID();

			ILaunchConfiguration launchConfig = fRemoteRuntimeProcess.getLaunch().getLaunchConfiguration();
			IRemoteConfiguration remoteConfig = null;
			if (launchConfig != null) {
				try {
					String remoteConfigName = launchConfig.getAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_CONFIGURATION_NAME,
							"");
					remoteConfig = LxnetesDebugPlugin.getDefault().getRemoteConfiguration(remoteConfigName);
					programName = launchConfig.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME",(String)null);
					if (programName != null) {
						// Only the file name is kept, since pidof matches process names rather
						// than paths.
						programName = new File(programName).getName();
					}
				} catch (CoreException e) {
					LxnetesDebugPlugin.logError("", e);
				}
			}
			launcher  = RemoteCommandLauncher.connectToRemoteConfig(remoteConfig);
		}

		/**
		 * Disconnects the remote console and the command launcher.
		 * 
		 * @return whether both are disconnected
		 */
		protected boolean killApplication() {
			boolean result;
			synchronized (fThreadLock) {
				if (console.isConnect()){
					RemoteConsolePlugin.getStandardDisplay().asyncExec(new Runnable(){
						@Override
						public void run() {
							//Disconnect remote shell channel from remote terminal
							console.write(null, false);
							console.disconnect();

					    } });
					if (launcher != null)
					{
						launcher.disconnect();
					}
				}
				// Reports success only when both the console and an existing launcher are
				// disconnected. A null launcher always gives false.
				result = !console.isConnect() && launcher != null && !launcher.isConnected();
			}
			return result;
		}

		/**
		 * Forces this thread to exit without notifying the terminated process that it
		 * exited.
		 */
		protected void killThread() {
			synchronized (fThreadLock) {
				// The thread is told to exit, and a running thread is also interrupted.
				fExit = true;
				if (fThread != null) {
					fThread.interrupt();
				}
			}
		}
	}
}
