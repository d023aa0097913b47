/*
 * Opens two LxNETES perspectives in turn in the active window, with a Board as current target,
 * checking each perspective's id and that the menu bar has a Target menu. After the loop the
 * Monitor perspective, opened last, must show the Remote Explorer. The finally block closes both
 * perspectives without saving, then stops the board.
 */
package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.ui.views.RemoteExplorer;
import com.pelviza.tests.UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The LxNETES and LxNETES Monitor perspectives open with the target action set (the Target menu);
 * the Monitor one shows the Remote Explorer, here on the target stand-in.
 */
public class PerspectivesTest {

	@Test
	public void bothOpenWithTheTargetActionSet() throws Exception {
		Board board = new Board();
		IWorkbenchWindow window = UI.get(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		String[] ids = { "com.pelviza.lxnetes.perspectives.lxnetesPerspective", //$NON-NLS-1$
				"com.pelviza.lxnetes.perspectives.monitorPerspective" }; //$NON-NLS-1$
		try {
			for (String id : ids) {
				// showPerspective returns the page now showing the perspective.
				IWorkbenchPage page = UI.get(() -> PlatformUI.getWorkbench().showPerspective(id, window));
				assertEquals(id, UI.get(() -> page.getPerspective().getId()));
				assertTrue(id, UI.get(() -> {
					List<String> menus = new ArrayList<String>();
					// Mnemonic ampersands are removed, so a label like "&Target" counts as
					// "Target".
					for (MenuItem menu : window.getShell().getMenuBar().getItems())
						menus.add(menu.getText().replace("&", "")); //$NON-NLS-1$ //$NON-NLS-2$
					return menus;
				}).contains("Target")); //$NON-NLS-1$
			}
			// Checked after the loop, when the active page shows the Monitor perspective, the last
			// id.
			assertNotNull(UI.get(() -> window.getActivePage().findView(RemoteExplorer.REMOTE_EXPLORER_VIEW_ID)));
		} finally {
			// Each perspective is closed without saving parts and without closing the page.
			for (String id : ids)
				UI.run(() -> window.getActivePage().closePerspective(
						PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(id), false, false));
			board.stop();
		}
	}
}
