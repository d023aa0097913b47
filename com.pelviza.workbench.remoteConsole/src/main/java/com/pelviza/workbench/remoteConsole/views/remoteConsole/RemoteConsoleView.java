package com.pelviza.workbench.remoteConsole.views.remoteConsole;

import com.pelviza.workbench.ui.remoteConsole.view.RemoteConsole;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The view of a remote console; RemoteConsoleFactory opens one per launch (its secondary id), and
 * closing it disconnects its console. The toolbar shows or hides the command the console runs.
 */
public class RemoteConsoleView extends ViewPart {

	public static final String ID = "com.pelviza.workbench.remoteConsole.views.remoteConsole.RemoteConsoleView"; //$NON-NLS-1$

	private RemoteConsole console;

	public void createPartControl(Composite parent) {
		console = new RemoteConsole(parent);
		IAction showCommand = new Action("Show Command", IAction.AS_CHECK_BOX) { //$NON-NLS-1$
			public void run() {
				console.setShowCommand(isChecked());
			}
		};
		showCommand.setChecked(console.getShowCommand());
		getViewSite().getActionBars().getToolBarManager().add(showCommand);
	}

	public void setFocus() {
		console.setFocus();
	}

	public void dispose() {
		console.disconnect();
		super.dispose();
	}

	public RemoteConsole getConsole() {
		return console;
	}

	/** Names the target and program of the console under the view's title. */
	public void setDescription(String description) {
		setContentDescription(description);
	}
}
