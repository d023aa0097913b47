package com.pelviza.workbench.ui.remoteConsole.view;

import com.pelviza.workbench.remoteConsole.RemoteConsolePlugin;
import com.pelviza.workbench.remoteConsole.views.remoteConsole.RemoteConsoleView;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens remote consoles, each in a view of its own (RemoteConsoleView with a new secondary id),
 * and remembers the last one. Called in the UI thread.
 */
public class RemoteConsoleFactory {

	private RemoteConsole lastLaunched;

	private int consoles;

	/**
	 * Opens a console on the target over telnet and runs cmd there.
	 * 
	 * @return the secondary id of the console's view, or null when the view does not open
	 */
	public String openConsole(ILaunchConfiguration config, String program, String IP, int port, String prompt,
			String cmd, String user, String password, boolean usePty, boolean isDebugging, int timeout) {
		RemoteConsoleView view = showView(program + " - " + IP + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
		if (view == null)
			return null;
		lastLaunched = view.getConsole();
		lastLaunched.connect(program, IP, port, prompt, cmd, user, password, usePty, timeout);
		return view.getViewSite().getSecondaryId();
	}

	/**
	 * Opens a console on the target over the host serial port localPort at baudrate and runs cmd
	 * there; IP and port are the target's telnet address.
	 * 
	 * @return the secondary id of the console's view, or null when the view does not open
	 */
	public String openConsole(ILaunchConfiguration config, String program, String localPort, String baudrate,
			String prompt, String cmd, String IP, int port, boolean usePty, boolean isDebugging) {
		RemoteConsoleView view = showView(program + " - " + localPort); //$NON-NLS-1$
		if (view == null)
			return null;
		lastLaunched = view.getConsole();
		lastLaunched.connect(program, localPort, baudrate, prompt, cmd, IP, port, usePty);
		return view.getViewSite().getSecondaryId();
	}

	private RemoteConsoleView showView(String description) {
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			RemoteConsoleView view = (RemoteConsoleView) page.showView(RemoteConsoleView.ID,
					Integer.toString(++consoles), IWorkbenchPage.VIEW_ACTIVATE);
			view.setDescription(description);
			return view;
		} catch (PartInitException e) {
			RemoteConsolePlugin.log("Remote console", e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * Disconnects the console of the view with that secondary id; the view stays open with its
	 * output.
	 */
	public void disconnectConsole(String secondaryId) {
		IViewReference reference = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findViewReference(RemoteConsoleView.ID, secondaryId);
		RemoteConsoleView view = reference == null ? null : (RemoteConsoleView) reference.getView(false);
		if (view != null)
			view.getConsole().disconnect();
	}

	public RemoteConsole getLastLaunched() {
		return lastLaunched;
	}
}
