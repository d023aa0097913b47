package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.doc.activehelp.LaunchProgram;
import com.pelviza.lxnetes.preferences.LxNETESPreferencePage;
import com.pelviza.tests.UI;

import java.io.File;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The LxNETES (SDK) preference page and the active help that opens SDK files, with the SDK
 * stand-in of stubs/sdk.
 */
public class LxNETESPreferencesTest {

	private static final String SDK = new File(System.getProperty("pelviza.stubs"), "sdk").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$

	/** The page as the preference dialog shows it, with its SDK and toolchain fields reachable. */
	private static class Page extends LxNETESPreferencePage {
		void enterSDK(String path) {
			LxNETESDirField.setText(path);
		}
	}

	@Test
	public void mainPageStoresTheSDKAndTheToolchainFolderOfItsVersion() {
		String previous = LxnetesPlugin.getDefault().getLxNETESDirPreference();
		try {
			boolean valid = UI.get(() -> {
				Shell shell = new Shell();
				Page page = new Page();
				page.init(PlatformUI.getWorkbench());
				page.createControl(shell);
				page.enterSDK(SDK);
				boolean ok = page.isValid() && page.performOk();
				shell.dispose();
				return ok;
			});
			assertTrue(valid);
			assertEquals(SDK, new File(LxnetesPlugin.getDefault().getLxNETESDirPreference()).getAbsolutePath());
			// docs/version.txt says 5.2, whose toolchain is in usr/bin.
			assertEquals(new File(SDK, "usr/bin"), new File(LxnetesPlugin.getDefault().getToolchinDirPreference())); //$NON-NLS-1$
			assertEquals("5.2.0", LxnetesPlugin.getDefault().getDELVersion(null)); //$NON-NLS-1$
		} finally {
			LxnetesPlugin.getDefault().setLxNETESDirPreference(previous);
		}
	}

	@Test
	public void activeHelpOpensTheFileUnderTheSDKFolder() {
		String previous = LxnetesPlugin.getDefault().getLxNETESDirPreference();
		LxnetesPlugin.getDefault().setLxNETESDirPreference(SDK);
		try {
			LaunchProgram action = new LaunchProgram() {
				public void run() {
				}

				public String toString() {
					return href;
				}
			};
			action.setInitializationString("Digi_EL/docs/version.txt"); //$NON-NLS-1$
			assertTrue(new File(action.toString()).isFile());
		} finally {
			LxnetesPlugin.getDefault().setLxNETESDirPreference(previous);
		}
	}
}
