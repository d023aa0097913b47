package com.pelviza.tests.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.build.refactoring.RenameDELProject;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;
import org.junit.Test;

/**
 * Renaming a kernel/rootfs project with the project's rename refactoring keeps its build/rootfs.
 */
public class RenameDELProjectTest {

	@Test
	public void renameKeepsTheRootFileSystemFolder() throws Exception {
		LxNETESProjects.useSDK();
		LxNETESProjects.delete("renamedProject"); //$NON-NLS-1$
		IProject project = LxNETESProjects.create("renameMe", "Pelviza PVX51 module", "Kernel", "Root File System"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		File hostname = new File(project.getLocation().toFile(), "build/rootfs/etc/hostname"); //$NON-NLS-1$
		assertTrue(hostname.getParentFile().mkdirs());
		Files.writeString(hostname.toPath(), "board\n"); //$NON-NLS-1$

		RenameDELProject.RenameDELResourceProcessor processor = new RenameDELProject().new RenameDELResourceProcessor(project);
		processor.setNewResourceName("renamedProject"); //$NON-NLS-1$
		new PerformRefactoringOperation(new RenameRefactoring(processor), CheckConditionsOperation.ALL_CONDITIONS).run(null);

		IProject renamed = ResourcesPlugin.getWorkspace().getRoot().getProject("renamedProject"); //$NON-NLS-1$
		assertFalse(project.exists());
		assertTrue(renamed.hasNature("com.pelviza.lxnetes.build.LxNETESPrjNature")); //$NON-NLS-1$
		assertTrue(renamed.getFolder("build/rootfs").exists()); //$NON-NLS-1$
		assertEquals("board\n", Files.readString(new File(renamed.getLocation().toFile(), "build/rootfs/etc/hostname").toPath())); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
