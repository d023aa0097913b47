/*
 * Runs mkproject.sh in a temporary folder to lay out a kernel and rootfs project, imports that
 * folder's parent through the import wizard, and checks the resulting workspace project. The
 * checks cover the project nature, the kept folder location, make as the first builder, and
 * descriptor values that match the options given to mkproject.sh. UI.get builds and fills the
 * wizard. Finish is then queued with LxNETESProjects.press, and the test polls until the wizard
 * shell is disposed.
 */
package com.pelviza.tests.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;
import com.pelviza.lxnetes.build.ui.wizards.ImportDELProjectWizard;
import com.pelviza.tests.UI;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * File > Import > Digi EL Kernel/Rootfs/U-Boot Project on a folder that the SDK stand-in's
 * mkproject.sh configured.
 */
public class ImportDELProjectTest {

	@Test
	public void importReadsTheMakefileHeaderOfAnSDKProject() throws Exception {
		// Clears any workspace project named imported left by an earlier run, since the import
		// creates a project under that name.
		LxNETESProjects.delete("imported"); //$NON-NLS-1$
		File parent = Files.createTempDirectory("import").toFile(); //$NON-NLS-1$
		File dir = new File(parent, "imported"); //$NON-NLS-1$
		File tftp = new File(parent, "tftp"); //$NON-NLS-1$
		// Both folders must be newly made. Because && stops at the first false, tftp is not made
		// if dir fails, and the assertion fails either way.
		assertTrue(dir.mkdir() && tftp.mkdir());
		// mkproject.sh runs with the project folder as its working directory, so that folder is
		// the one configured. The platform, rootfs and tftp options given here are what the
		// descriptor checks at the end compare against.
		Process mkproject = new ProcessBuilder(LxNETESProjects.SDK + "/mkproject.sh", "--with-kernel", "--with-rootfs", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"--enable-platform=pvx53", "--tftp-dir=" + tftp).directory(dir).start(); //$NON-NLS-1$ //$NON-NLS-2$
		// A nonzero exit code fails the test before any wizard is opened.
		assertEquals(0, mkproject.waitFor());

		// UI.get hands back the lambda's result, here the wizard's shell, for the press and wait
		// that follow outside it.
		Shell shell = UI.get(() -> {
			ImportDELProjectWizard wizard = new ImportDELProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), wizard);
			// Opening without blocking lets the lambda fill in the page right after open instead
			// of waiting for the dialog to close.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// find returns the first Text that is not read-only, and it gets the parent folder,
			// not the project folder itself.
			LxNETESProjects.find(dialog.getShell(), Text.class).setText(parent.getPath());
			Table table = LxNETESProjects.find(dialog.getShell(), Table.class);
			// SWT's setChecked sends no event, so the Selection event that follows is what lets
			// the wizard see the checked project.
			table.getItem(0).setChecked(true);
			table.notifyListeners(SWT.Selection, new Event());
			return dialog.getShell();
		});
		// The press runs later through asyncExec, so this returns at once. The wait below polls
		// isDisposed until Finish has closed the wizard, failing after 60 s.
		LxNETESProjects.press(shell, IDialogConstants.FINISH_ID);
		LxNETESProjects.waitFor(() -> UI.get(shell::isDisposed));

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("imported"); //$NON-NLS-1$
		// The nature id shows the import configured the project instead of only making a plain
		// one.
		assertTrue(project.hasNature("com.pelviza.lxnetes.build.LxNETESPrjNature")); //$NON-NLS-1$
		assertEquals(dir, project.getLocation().toFile());
		assertEquals(MakeBuilder.BUILDER_ID, project.getDescription().getBuildSpec()[0].getBuilderName());
		// The descriptor returns each value as a string, so booleans are compared as true or
		// false.
		LxProjectDescriptor desc = new LxProjectDescriptor(project);
		assertEquals("pvx53", desc.getProjectValue("platform_name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(LxNETESProjects.SDK, desc.getProjectValue("DIGIEL_ENV_PATH")); //$NON-NLS-1$
		assertEquals(LxNETESProjects.SDK + "/usr/bin", desc.getProjectValue("TOOLCHAIN_PATH")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(tftp.getPath(), desc.getProjectValue("tftp_dir")); //$NON-NLS-1$
		assertEquals("true", desc.getProjectValue("export_images_tftp")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("false", desc.getProjectValue("export_rootfs")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("true", desc.getProjectValue("with_rootfs")); //$NON-NLS-1$ //$NON-NLS-2$
		// No U-Boot option was given to mkproject.sh, so with_uboot must read false.
		assertEquals("false", desc.getProjectValue("with_uboot")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
