/*
 * Checks that the Remote Explorer, the Remote Inspector action and the Target Monitoring view each
 * report that there is no current remote configuration. Setup deletes the current configuration if
 * there is one. Each test triggers the UI with asyncExec, because the error dialog it opens would
 * block the display thread, then answers that dialog by title from the test thread and compares
 * its result with the expected message. Teardown hides the view the test opened, if any.
 */
package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertEquals;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.ui.actions.RemoteInspectorAction;
import com.pelviza.lxnetes.ui.views.RemoteExplorer;
import com.pelviza.tests.UI;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * With no current target the Remote Explorer, the Remote Inspector and the Target Monitoring view
 * say so.
 */
public class NoCurrentTargetTest {

	/**
	 * Active page of the active window, read in the display thread during setup.
	 */
	private IWorkbenchPage page;
	/**
	 * Set by the asyncExec code once showView returns; stays null in the Remote Inspector test,
	 * which opens no view.
	 */
	private IViewPart view;

	@Before
	public void noTarget() {
		IRemoteConfiguration current = LxnetesPlugin.getDefault().getCurrentConfiguration();
		// With no current configuration nothing is deleted.
		if (current != null)
			UI.run(() -> RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager().deleteRemoteConfiguration(current));
		page = UI.get(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	@After
	public void closeView() {
		if (view != null)
			UI.run(() -> page.hideView(view));
	}

	@Test
	public void theRemoteExplorerHasNoFiles() throws Exception {
		// showView opens the error dialog before it returns, so the view is assigned only after
		// the test thread answers it.
		Display.getDefault().asyncExec(() -> view = UI.get(() -> page.showView(RemoteExplorer.REMOTE_EXPLORER_VIEW_ID)));
		// The value Screens.answer returns for the dialog must equal this text.
		assertEquals("The current configuration is not supported", Screens.answer("Remote Explorer", "OK")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Waits until the asyncExec code has assigned the view.
		Screens.waitFor(() -> view);
		assertEquals("No current configuration", UI.get(() -> ((RemoteExplorer) view).getContentDescription())); //$NON-NLS-1$
	}

	@Test
	public void theRemoteInspectorDoesNotOpen() throws Exception {
		// An empty anonymous Action supplies the IAction argument run takes.
		Display.getDefault().asyncExec(() -> new RemoteInspectorAction().run(new Action() {}));
		assertEquals("There is no current remote configuration", Screens.answer("Remote Target Inspector", "OK")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void theMonitoringViewShowsNoValues() throws Exception {
		Display.getDefault().asyncExec(() -> view = UI.get(() -> page.showView("com.pelviza.lxnetes.ui.views.TargetMonitoringView"))); //$NON-NLS-1$
		assertEquals("There is no current remote configuration", Screens.answer("Error", "OK")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Screens.waitFor(() -> view);
	}
}
