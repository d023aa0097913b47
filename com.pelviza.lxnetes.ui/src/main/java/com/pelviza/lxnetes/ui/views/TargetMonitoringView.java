package com.pelviza.lxnetes.ui.views;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.workbench.ui.views.AbstractMonitoringView;

import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Monitoring view that reads the CPU load and memory figures from /proc files on the target
 * through a remote command launcher.
 */
public class TargetMonitoringView extends AbstractMonitoringView {
	
	private static final String LOAD_AVG_FILE    = "/proc/loadavg";
	private static final String MEM_FILE         = "/proc/meminfo";
	private static final String TOTAL_MEMORY_FIELD = "memtotal";
	private static final String FREE_MEMORY_FIELD  = "memfree";
	private static final String CARRIAGE_RETURN = new String(new char[]{0x0A});

	private RemoteCommandLauncher launcher;

	private double load = -1;

	private double total = -1;

	private double free = -1;

	@Override
	protected boolean connectToTarget() {
		return connect();
	}

	@Override
	protected double getCPULoadValue() {
		// Each value is returned once and then reset to -1, so the next poll reads the target
		// again.
		if(load == -1) {
			getCPULoad();
		}
		double value = load;
		load = -1;
		return value;
	}

	@Override
	protected double getFreeMemoryValue() {
		// getMemory fills both total and free in one read. Whichever getter runs first triggers
		// the read, and the other getter returns the cached value.
		if(free == -1) {
			getMemory();
		}
		double value = free;
		free = -1;
		return value;
	}

	@Override
	protected double getTotalMemoryValue() {
		if(total == -1) {
			getMemory();
		}
		double value = total;
		total = -1;
		return value;
	}

	/**
	 * Reads the CPU load average from the target.
	 */
	private void getCPULoad()
	{
		// connect() is only attempted when there is no connected launcher.
		if(launcher != null && launcher.isConnected() || connect()) {
			if((launcher != null) && (launcher.isConnected()))
			{
				// /proc/loadavg 
				String answer = launcher.readRemoteFile(LOAD_AVG_FILE, 5);
				if(answer != null)
				{
					// We have three values, separated by spaces. 
					// 1,5 and 15 minutes of load's average.
					// Only the first one (1 minute average) is taken into account.
					StringTokenizer toc = new StringTokenizer(answer.trim(), " ");
					// Only the first field is used. For example, "0.12 0.08 0.05" gives 0.12.
					load = Double.parseDouble(toc.nextToken().trim());
				} else {
					String errorLauncher = launcher.getErrorMessage();
					if(errorLauncher == null || errorLauncher.length() == 0) {
						errorLauncher = "Unable to get processes from the remote target";
					}
					showError("Error while getting CPU Load information: " + errorLauncher);
				}	
			} else {
				showError(launcher.getErrorMessage());
			}
		}
	}

	/**
	 * Reads the total and free memory from the target.
	 */
	private  void getMemory() {
		if(launcher != null && launcher.isConnected() || connect()) {
			if((launcher != null) && (launcher.isConnected()))
			{
				// First, get the content of the file /proc/meminfo.
				String answer = launcher.readRemoteFile(MEM_FILE, 5);
				if(answer != null)
				{
					answer = answer.trim();
					// First we separate this string in the different lines, that are separated by
					// carriage returns. It doesn't matter the different number of space characters
					// that separate the "parts" of each line. 
					StringTokenizer toc = new StringTokenizer(answer,CARRIAGE_RETURN);
					boolean freeFound = false;
					boolean totalFound = false;
					// The scan stops as soon as both fields have been found.
					while(toc.hasMoreTokens() && !(freeFound && totalFound))
					{
						// Each line is expected to hold a name, a colon and a value. For example,
						// "MemTotal:  1024 kB" gives the type "MemTotal", which matches after
						// lower-casing, and the value 1024.
						StringTokenizer memtoc = new StringTokenizer(toc.nextToken(),":");
						String type = memtoc.nextToken().trim();
						String value = memtoc.nextToken().trim();
						StringTokenizer st = new StringTokenizer(value," ");
						if(type.toLowerCase().equals(TOTAL_MEMORY_FIELD)) {
							total = Double.parseDouble(st.nextToken());
							totalFound = true;
						} else if(type.toLowerCase().equals(FREE_MEMORY_FIELD)){
							free = Double.parseDouble(st.nextToken());
							freeFound = true;
						}
					}
				} else {
					String errorLauncher = launcher.getErrorMessage();
					if(errorLauncher == null || errorLauncher.length() == 0) {
						errorLauncher = "Unable to get processes from the remote target";
					}
					showError("Error while getting memory information: " + errorLauncher);
				}
			} else {
				showError(launcher.getErrorMessage());
			}
		}		
	}

	/**
	 * Tries to open the telnet connection to the configured target device associated to the configuration set 
	 * before.
	 * 
	 * @return Indicates if the connection has been established successfully.
	 */
	public boolean connect()
	{
		// A new launcher is created only when none exists or the current one is disconnected. The
		// telnet timeout is applied to each new launcher.
		if(launcher == null || !launcher.isConnected()) {
			launcher = RemoteCommandLauncher.connectToCurrent();
			if (launcher == null) {
				showError("There is no current remote configuration");
				return false;
			}
			launcher.setTimeOut(LxnetesPlugin.getDefault().getCurrentTelnetTimeOut());
			if(!launcher.isConnected()) {
				this.showError("Error while establishing connection with the target device:" + launcher.getErrorMessage());
			}
		}

		if((launcher!= null) && (launcher.isConnected())) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Shows the given error to the user into a error message box.
	 * 
	 * @param message The error message to show.
	 */
	private void showError(String message)
	{
		Shell shell = new Shell();
		try {
			MessageDialog.openError(shell,"Error",message);
		} finally {
			shell.dispose();
		}
	}

}
