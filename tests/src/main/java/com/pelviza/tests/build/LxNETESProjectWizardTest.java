/*
 * Drives the new-project wizard through LxNETESProjects, with the SDK folder set in the
 * preferences, and checks what it produces. One test checks the natures in order, a single make
 * builder with build and clean targets, the build folders of the chosen components, two Makefile
 * lines, and descriptor values. The other test checks that an error line reported during creation
 * appears in an error dialog, and that the project is still created and opened. The text helper
 * gathers label texts from the dialog's widget tree so the message can be matched.
 */
package com.pelviza.tests.build;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;

import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;
import com.pelviza.tests.UI;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigNature;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File > New > Digi EL Kernel/Rootfs/U-Boot Project with the SDK stand-in: the project it makes,
 * and the SDK's [ERROR]: lines shown as errors.
 */
public class LxNETESProjectWizardTest {

	/**
	 * Runs once before the tests so the wizard finds the SDK folder and toolchain folder in the
	 * preferences.
	 */
	@BeforeClass
	public static void sdk() {
		LxNETESProjects.useSDK();
	}

	@Test
	public void wizardMakesAKernelAndRootfsProjectWithMkproject() throws Exception {
		// The platform is picked by its shown name and components by their tree item texts. create
		// waits until the wizard closes and asserts the project is open.
		IProject project = LxNETESProjects.create("wizardKernelRootfs", "Pelviza PVX51 module", "Kernel", "Root File System"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// assertArrayEquals also checks order, so the project nature must come first, then the C,
		// make and scanner config natures.
		assertArrayEquals(new String[] { "com.pelviza.lxnetes.build.LxNETESPrjNature", CProjectNature.C_NATURE_ID, //$NON-NLS-1$
				MakeProjectNature.NATURE_ID, ScannerConfigNature.NATURE_ID }, project.getDescription().getNatureIds());
		ICommand[] builders = project.getDescription().getBuildSpec();
		// There must be exactly one builder, the make builder, with incremental and clean builds
		// mapped to the make targets build and clean.
		assertEquals(1, builders.length);
		assertEquals(MakeBuilder.BUILDER_ID, builders[0].getBuilderName());
		assertEquals("build", builders[0].getArguments().get(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL)); //$NON-NLS-1$
		assertEquals("clean", builders[0].getArguments().get(IMakeBuilderInfo.BUILD_TARGET_CLEAN)); //$NON-NLS-1$

		File dir = project.getLocation().toFile();
		// Each chosen component gets a folder under build. U-Boot was not chosen, so its folder
		// must not exist.
		assertTrue(new File(dir, "build/kernel").isDirectory()); //$NON-NLS-1$
		assertTrue(new File(dir, "build/rootfs").isDirectory()); //$NON-NLS-1$
		assertFalse(new File(dir, "build/U-Boot").exists()); //$NON-NLS-1$
		String makefile = Files.readString(new File(dir, "Makefile").toPath()); //$NON-NLS-1$
		// The trailing newline makes each check cover the whole line, so an extra component after
		// rootfs, or a longer platform id, would fail.
		assertThat(makefile, containsString("export DEL_PLATFORM=pvx51\n")); //$NON-NLS-1$
		assertThat(makefile, containsString("SUBPRJ_LIST=kernel rootfs\n")); //$NON-NLS-1$

		LxProjectDescriptor desc = new LxProjectDescriptor(project);
		// platform_name holds the short platform id, not the name shown in the combo.
		assertEquals("pvx51", desc.getProjectValue("platform_name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("true", desc.getProjectValue("with_kernel")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("false", desc.getProjectValue("with_uboot")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(LxNETESProjects.SDK, desc.getProjectValue("DIGIEL_ENV_PATH")); //$NON-NLS-1$
	}

	@Test
	public void errorLineOfMkprojectIsShownAsAnErrorAndTheProjectIsStillMade() {
		// finishWizard returns right after queuing Finish, so the test can find and answer the
		// error dialog that creation opens.
		LxNETESProjects.finishWizard("wizardNoUBoot", "Pelviza PV9 module", "Kernel", "U-Boot"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String title = "Errors during Digi EL project creation"; //$NON-NLS-1$
		Shell dialog = LxNETESProjects.shell(title);
		// The message is read before OK is pressed, since the press closes the dialog.
		String message = UI.get(() -> text(dialog));
		LxNETESProjects.press(dialog, IDialogConstants.OK_ID);
		// The assertion comes after the press, so a failed match still leaves the dialog closed
		// rather than open for later tests.
		assertThat(message, containsString("U-Boot is not supported on platform pv9")); //$NON-NLS-1$
		// The project is made despite the error. Polling covers creation finishing after the
		// dialog has closed.
		LxNETESProjects.waitFor(() -> ResourcesPlugin.getWorkspace().getRoot().getProject("wizardNoUBoot").isOpen()); //$NON-NLS-1$
	}

	/** The texts of the labels under control. */
	private static String text(Control control) {
		// The walk is depth-first: a label's own text comes first, then each child's in order.
		// Texts are joined with no separator, so callers match with containsString.
		StringBuilder text = new StringBuilder(control instanceof Label ? ((Label) control).getText() : ""); //$NON-NLS-1$
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				text.append(text(child));
		return text.toString();
	}
}
