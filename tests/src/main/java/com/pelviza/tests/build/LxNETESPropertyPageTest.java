package com.pelviza.tests.build;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.tests.UI;
import com.pelviza.tests.lxnetes.Screens;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The Digi EL property page of a kernel/rootfs project: a change of platform configures the
 * project again with mkproject.sh of the project's own SDK, once.
 */
public class LxNETESPropertyPageTest {

	private static final String PAGE = "com.pelviza.lxnetes.build.properties.LxNETESPropertyPage"; //$NON-NLS-1$

	@Test
	public void platformChangeConfiguresTheProjectOnceWithItsOwnSDK() throws Exception {
		LxNETESProjects.useSDK();
		IProject project = LxNETESProjects.create("propertyPlatform", "Pelviza PVX51 module", "Kernel", "Root File System"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		File makefile = new File(project.getLocation().toFile(), "Makefile"); //$NON-NLS-1$
		// Another SDK becomes the global one; the project keeps the one it was made with.
		File otherSDK = Files.createTempDirectory("sdk").toFile(); //$NON-NLS-1$
		assertTrue(new ProcessBuilder("cp", "-r", LxNETESProjects.SDK + "/.", otherSDK.getPath()).start().waitFor() == 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		LxnetesPlugin.getDefault().setLxNETESDirPreference(otherSDK.getPath());
		try {
			UI.run(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(),
						project, PAGE, new String[] { PAGE }, null);
				dialog.setBlockOnOpen(false);
				dialog.open();
				PreferencePage page = (PreferencePage) dialog.getSelectedPage();
				// Restore Defaults picks the SDK's first platform, cwme9210js.
				button(page.getControl().getParent(), "Restore &Defaults").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
				assertTrue(page.performOk());
				String configured = new String(Files.readAllBytes(makefile.toPath()));
				assertThat(configured, containsString("export DEL_PLATFORM=cwme9210js\n")); //$NON-NLS-1$
				assertThat(configured, containsString("export DEL_BASE_DIR=" + LxNETESProjects.SDK + "\n")); //$NON-NLS-1$ //$NON-NLS-2$
				// A second OK with nothing changed does not configure again.
				assertTrue(makefile.delete());
				assertTrue(page.performOk());
				dialog.close();
			});
			assertFalse(makefile.exists());
		} finally {
			LxNETESProjects.useSDK();
		}
	}

	@Test
	public void thePagesOpenForTheProjectsCElementAsTheCProjectsViewSelectsIt() throws Exception {
		LxNETESProjects.useSDK();
		IProject project = LxNETESProjects.create("propertyCElement", "CWME9210JS module (JTAG)", "Kernel"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The C/C++ Projects view selects the project as its C element.
		IAdaptable element = (IAdaptable) CoreModel.getDefault().create(project);
		// The page shows the project's platform, the JTAG page the load address of its U-Boot header.
		List<IStatus> errors = UI.errorsLoggedBy(() -> {
			assertEquals("CWME9210JS module (JTAG)", firstText(element, PAGE)); //$NON-NLS-1$
			assertEquals("0x40200000", firstText(element, "com.pelviza.lxnetes.build.properties.JTAGPropertyPage")); //$NON-NLS-1$ //$NON-NLS-2$
		});
		assertTrue(errors.toString(), errors.isEmpty());
	}

	private static String firstText(IAdaptable element, String pageId) {
		return UI.get(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(),
					element, pageId, new String[] { pageId }, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				PreferencePage page = (PreferencePage) dialog.getSelectedPage();
				assertTrue(page.isValid());
				return Screens.all((Composite) page.getControl(), Text.class).get(0).getText();
			} finally {
				dialog.close();
			}
		});
	}

	private static Button button(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText()))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = button(child, text);
				if (found != null)
					return found;
			}
		return null;
	}
}
