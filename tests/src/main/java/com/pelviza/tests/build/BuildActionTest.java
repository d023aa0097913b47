/*
 * Tests builds of projects made with LxNETESProjects.create, after LxNETESProjects.useSDK runs
 * once for the class. One test selects the project's build/kernel folder in the C/C++ Projects
 * view and runs the view's toolbar action labelled Build on the UI thread. It waits for manual
 * builds to end, then checks that the kernel image was produced and the root file system image was
 * not. The other test runs only the make builder on a target that does not exist and expects a
 * CoreException that carries make's failure.
 */
package com.pelviza.tests.build;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviza.tests.UI;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.cdt.internal.ui.cview.CView;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Build action of the C/C++ Projects view on a component folder of a kernel/rootfs project,
 * and the make builder's failure.
 */
public class BuildActionTest {

	@BeforeClass
	public static void sdk() {
		LxNETESProjects.useSDK();
	}

	@Test
	public void buildOnTheKernelFolderMakesBuildKernelInTheProject() throws Exception {
		IProject project = LxNETESProjects.create("buildKernel", "Pelviza PVX53 module", "Kernel", "Root File System"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Opening the view, setting its selection and running the action all touch widgets, so
		// they run on the UI thread; any exception inside is thrown again in this thread.
		UI.run(() -> {
			CView view = (CView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().showView("org.eclipse.cdt.ui.CView"); //$NON-NLS-1$
			view.getViewer().setSelection(new StructuredSelection(project.getFolder("build/kernel")), true); //$NON-NLS-1$
			action(view, "Build").run(); //$NON-NLS-1$
		});
		// Joining the manual-build family blocks until every job of that family has finished, so
		// the output files checked below are complete.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);

		File dir = project.getLocation().toFile();
		// The image is read from disk, so this checks make's output itself, including the project
		// name and board in its text.
		assertThat(Files.readString(new File(dir, "images/uImage-pvx53").toPath()), containsString("kernel of buildKernel for pvx53")); //$NON-NLS-1$ //$NON-NLS-2$
		// The project also has the Root File System component, so a missing rootfs image shows
		// that the build was limited to the selected kernel folder.
		assertEquals("the kernel only", false, new File(dir, "images/rootfs-pvx53.jffs2").exists()); //$NON-NLS-1$ //$NON-NLS-2$
		// This asks the workspace, not the disk, so it passes only if the build refreshed the
		// project's resources.
		assertTrue(project.getFile("images/uImage-pvx53").exists()); //$NON-NLS-1$
	}

	@Test
	public void makeBuilderFailsTheBuildWhenMakeFails() throws Exception {
		IProject project = LxNETESProjects.create("buildFails", "Pelviza PVX53 module", "Kernel"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try {
			// This is a full build of the make builder alone, with the incremental build target
			// replaced by a target that does not exist.
			project.build(IncrementalProjectBuilder.FULL_BUILD, MakeBuilder.BUILDER_ID,
					Map.of(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL, "no_such_target"), null); //$NON-NLS-1$
			fail("make of a missing target succeeded"); //$NON-NLS-1$
		} catch (CoreException e) {
			// The make error is expected as the exception of the first child of the thrown status,
			// with text containing "no_such_target failed".
			assertThat(String.valueOf(e.getStatus().getChildren()[0].getException()), containsString("no_such_target failed")); //$NON-NLS-1$
		}
	}

	/**
	 * Only the view's toolbar items are searched, and the action text must match exactly. An
	 * unknown label throws an AssertionError naming it, instead of returning null.
	 */
	private static IAction action(CView view, String text) {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText()))
				return ((ActionContributionItem) item).getAction();
		throw new AssertionError("no action " + text); //$NON-NLS-1$
	}
}
