package com.pelviza.tests.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.doc.cheatsheets.LxNETESCheatSheetConstants;
import com.pelviza.tests.UI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetView;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.internal.intro.impl.model.AbstractIntroContainer;
import org.eclipse.ui.internal.intro.impl.model.IntroLink;
import org.eclipse.ui.intro.IIntroPart;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The welcome page of the product (com.pelviza.lxnetes.doc.product) and its links, run as a click
 * on them runs them.
 */
@SuppressWarnings("restriction")
public class IntroTest {

	@BeforeClass
	public static void noDialog() {
		CheatSheetsTest.closeDialogs();
	}

	@Test
	public void gettingStartedLinkOpensItsCheatSheet() {
		click("root", "tutorials"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("tutorials", UI.get(() -> IntroPlugin.getDefault().getIntroModelRoot().getCurrentPageId())); //$NON-NLS-1$
		click("tutorials", "gettingStarted"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(LxNETESCheatSheetConstants.GETTING_STARTED_ID, UI.get(() -> ((CheatSheetView) CheatSheetsTest.page()
				.findView("org.eclipse.ui.cheatsheets.views.CheatSheetView")).getCheatSheetID())); //$NON-NLS-1$
	}

	@Test
	public void tetrixLinkCreatesTetrixQtThenTetrixQt2() throws Exception {
		click("root", "tetrix"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject tetrix = ResourcesPlugin.getWorkspace().getRoot().getProject("tetrix_qt"); //$NON-NLS-1$
		assertTrue(tetrix.getFile("tetrix_qt.pro").exists()); //$NON-NLS-1$
		assertTrue(tetrix.hasNature("com.trolltech.qtcppproject.QtNature")); //$NON-NLS-1$
		assertTrue(tetrix.hasNature("com.pelviza.lxnetes.qt.lxnetesQtNature")); //$NON-NLS-1$
		click("root", "tetrix"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("tetrix_qt2").getFile("tetrixboard.cpp").exists()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Shows the welcome page and runs the URL of the link with the id on its page with the id. */
	private static void click(String page, String id) {
		UI.run(() -> {
			IIntroPart intro = PlatformUI.getWorkbench().getIntroManager()
					.showIntro(PlatformUI.getWorkbench().getWorkbenchWindows()[0], false);
			assertNotNull(intro);
			AbstractIntroContainer container = (AbstractIntroContainer) IntroPlugin.getDefault().getIntroModelRoot().findChild(page);
			((IntroLink) container.findChild(id)).getIntroURL().execute();
		});
	}
}
