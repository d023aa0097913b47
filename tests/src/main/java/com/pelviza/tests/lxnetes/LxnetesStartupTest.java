package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.ui.preferences.LxnetesStartup;
import com.pelviza.lxnetes.preferences.LxNETESPreferencePage;
import com.pelviza.tests.UI;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The start-up of com.pelviza.lxnetes, run as the workbench runs it: with no SDK folder set it
 * opens the LxNETES preference page.
 */
public class LxnetesStartupTest {

	@Test
	public void startWithNoSDKOpensTheLxNETESPreferencePage() throws Exception {
		String previous = LxnetesPlugin.getDefault().getLxNETESDirPreference();
		LxnetesPlugin.getDefault().setLxNETESDirPreference(""); //$NON-NLS-1$
		try {
			closePreferencePages();
			new LxnetesStartup().earlyStartup();
			Screens.waitFor(() -> closePreferencePages() ? "" : null); //$NON-NLS-1$
		} finally {
			LxnetesPlugin.getDefault().setLxNETESDirPreference(previous);
		}
	}

	/** Closes the preference dialogs open on the LxNETES page; whether there was one. */
	private static boolean closePreferencePages() {
		return UI.get(() -> {
			boolean found = false;
			for (Shell shell : Display.getDefault().getShells())
				if (shell.getData() instanceof PreferenceDialog
						&& ((PreferenceDialog) shell.getData()).getSelectedPage() instanceof LxNETESPreferencePage) {
					((PreferenceDialog) shell.getData()).close();
					found = true;
				}
			return found;
		});
	}
}
