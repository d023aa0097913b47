/*
 * Checks three ways of renaming a kernel/rootfs project: running the rename processor on a project
 * inside the workspace, the same on a project whose folder lies outside it, and the Project
 * Explorer's rename command through its wizard. Each test renames, then checks that the old name
 * is gone and the new project exists, with build/rootfs and its file content where the test set
 * them. Target names are deleted first, so a project left from an earlier run under the new name
 * cannot get in the way.
 */
package com.pelviza.tests.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.build.refactoring.RenameDELProject;
import com.pelviza.tests.UI;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.actions.LTKLauncher;
import org.junit.Test;

/**
 * Renaming a kernel/rootfs project with the project's rename refactoring keeps its build/rootfs.
 */
@SuppressWarnings("restriction")
public class RenameDELProjectTest {

	@Test
	public void renameKeepsTheRootFileSystemFolder() throws Exception {
		// useSDK sets the SDK preferences the wizard needs, since this class has no class-level
		// setup.
		LxNETESProjects.useSDK();
		LxNETESProjects.delete("renamedProject"); //$NON-NLS-1$
		IProject project = LxNETESProjects.create("renameMe", "Pelviza PVX51 module", "Kernel", "Root File System"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		File hostname = new File(project.getLocation().toFile(), "build/rootfs/etc/hostname"); //$NON-NLS-1$
		// mkdirs returns false when the folder already exists, so this also requires that
		// build/rootfs/etc did not exist after project creation.
		assertTrue(hostname.getParentFile().mkdirs());
		// A file inside build/rootfs gives the check after the rename content to compare, not just
		// a folder.
		Files.writeString(hostname.toPath(), "board\n"); //$NON-NLS-1$

		// RenameDELResourceProcessor is an inner class, so it needs an instance of
		// RenameDELProject to be created.
		RenameDELProject.RenameDELResourceProcessor processor = new RenameDELProject().new RenameDELResourceProcessor(project);
		processor.setNewResourceName("renamedProject"); //$NON-NLS-1$
		// All condition checks run before the change is created and performed, with no progress
		// monitor. If a check fails, nothing is renamed and the assertions below fail.
		new PerformRefactoringOperation(new RenameRefactoring(processor), CheckConditionsOperation.ALL_CONDITIONS).run(null);

		IProject renamed = ResourcesPlugin.getWorkspace().getRoot().getProject("renamedProject"); //$NON-NLS-1$
		// The old project must be gone, and the new one must keep the nature, the folder and the
		// file's exact text.
		assertFalse(project.exists());
		assertTrue(renamed.hasNature("com.pelviza.lxnetes.build.LxNETESPrjNature")); //$NON-NLS-1$
		assertTrue(renamed.getFolder("build/rootfs").exists()); //$NON-NLS-1$
		assertEquals("board\n", Files.readString(new File(renamed.getLocation().toFile(), "build/rootfs/etc/hostname").toPath())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void renameOutsideTheWorkspaceKeepsTheRootFileSystemFolder() throws Exception {
		LxNETESProjects.delete("renamedOutside"); //$NON-NLS-1$
		// The folder is a temporary one outside the workspace and is filled before the project
		// exists, so the project is created over existing content.
		File dir = Files.createTempDirectory("outside").toFile(); //$NON-NLS-1$
		File hostname = new File(dir, "build/rootfs/etc/hostname"); //$NON-NLS-1$
		assertTrue(hostname.getParentFile().mkdirs());
		Files.writeString(hostname.toPath(), "board\n"); //$NON-NLS-1$
		// A kernel/rootfs project in a folder of its own, as the import wizard makes it.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("renameOutside"); //$NON-NLS-1$
		// The description's location points the project at that folder. Only the project nature is
		// set, so the rename is checked without C or make natures.
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
		description.setLocation(new Path(dir.getPath()));
		description.setNatureIds(new String[] { "com.pelviza.lxnetes.build.LxNETESPrjNature" }); //$NON-NLS-1$
		// A project made by create stays closed until open is called.
		project.create(description, null);
		project.open(null);

		RenameDELProject.RenameDELResourceProcessor processor = new RenameDELProject().new RenameDELResourceProcessor(project);
		processor.setNewResourceName("renamedOutside"); //$NON-NLS-1$
		new PerformRefactoringOperation(new RenameRefactoring(processor), CheckConditionsOperation.ALL_CONDITIONS).run(null);

		IProject renamed = ResourcesPlugin.getWorkspace().getRoot().getProject("renamedOutside"); //$NON-NLS-1$
		// Outside the workspace the rename keeps the same folder, so the location still equals dir
		// and the original hostname path still reads board.
		assertEquals(dir, renamed.getLocation().toFile());
		assertTrue(renamed.getFolder("build/rootfs").exists()); //$NON-NLS-1$
		assertEquals("board\n", Files.readString(hostname.toPath())); //$NON-NLS-1$
	}

	@Test
	public void theExplorersRenameOpensTheWizardOnceAndRenamesOnce() throws Exception {
		LxNETESProjects.useSDK();
		LxNETESProjects.delete("renamedInExplorer"); //$NON-NLS-1$
		IProject project = LxNETESProjects.create("renameInExplorer", "Pelviza PVX51 module", "Kernel"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IStructuredSelection selection = new StructuredSelection(project);
		// Showing the Project Explorer and setting the project as its selection puts the view in
		// the state the rename command expects.
		UI.run(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER)
				.getSite().getSelectionProvider().setSelection(selection));
		// A one-element array lets the asynchronous lambda store its result for the test thread to
		// poll.
		boolean[] done = new boolean[1];
		// As File > Rename... of the Project Explorer runs the rename command: the question first
		// (wizard or in-place editing), then, on true, the rename.
		Display.getDefault().asyncExec(() -> done[0] = !LTKLauncher.isCompositeRename(selection) || LTKLauncher.openRenameWizard(selection));
		Shell wizard = LxNETESProjects.shell("Rename Resource"); //$NON-NLS-1$
		// The first editable Text in the wizard takes the new name.
		UI.run(() -> LxNETESProjects.find(wizard, Text.class).setText("renamedInExplorer")); //$NON-NLS-1$
		LxNETESProjects.press(wizard, IDialogConstants.FINISH_ID);
		// done becomes true only after openRenameWizard returns, so the checks below run once the
		// wizard has finished.
		LxNETESProjects.waitFor(() -> done[0]);
		assertFalse(project.exists());
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("renamedInExplorer").exists()); //$NON-NLS-1$
	}
}
