package com.pelviza.tests.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;
import com.pelviza.lxnetes.build.testers.JTagRunProjectTester;
import com.pelviza.lxnetes.debug.actions.JTagRunAction;
import com.pelviza.tests.UI;
import com.pelviza.tests.build.LxNETESProjects;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.internal.ui.cview.CView;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JTAG run action on a kernel/U-Boot project of the JTAG platform of the SDK stand-in: the
 * tester's checks and the run through JTagProjectLauncher against the J-Link GDB server stand-in.
 */
public class JTagRunTest {

	private static IProject project;

	@BeforeClass
	public static void createProject() {
		LxNETESProjects.useSDK();
		project = LxNETESProjects.create("jtagRun", "CWME9210JS module (JTAG)", "Kernel", "U-Boot"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	public void testerTakesABuiltProjectOfAJTagPlatform() throws Exception {
		new File(project.getLocation().toFile(), "images/uImage-cwme9210js").delete(); //$NON-NLS-1$
		assertFalse("not built", JTagRunProjectTester.checkCanRunProject(project)); //$NON-NLS-1$
		build();
		assertTrue(JTagRunProjectTester.checkCanRunProject(project));
		LxProjectDescriptor descriptor = new LxProjectDescriptor(project);
		descriptor.setProjectValue(LxProjectDescriptor.LX_PRJ_PLATFORM, "pvx53"); //$NON-NLS-1$
		try {
			assertFalse("platform without JTAG", JTagRunProjectTester.checkProjectCompatible(CoreModel.getDefault().create(project))); //$NON-NLS-1$
		} finally {
			descriptor.setProjectValue(LxProjectDescriptor.LX_PRJ_PLATFORM, "cwme9210js"); //$NON-NLS-1$
		}
	}

	@Test
	public void runLoadsTheKernelThroughTheJLinkServer() throws Exception {
		build();
		IStatus[] result = new IStatus[1];
		boolean[] loaded = new boolean[1];
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getJob().getName().equals("JTAG launch of jtagRun")) //$NON-NLS-1$
					result[0] = event.getResult();
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		try {
			JTagRunAction action = new JTagRunAction();
			IAction proxy = new Action() {
			};
			// The project selected in the C/C++ Projects view, as the workbench hands it to the action.
			ISelection selection = UI.get(() -> {
				CView view = (CView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().showView("org.eclipse.cdt.ui.CView"); //$NON-NLS-1$
				view.getViewer().setSelection(new StructuredSelection(project), true);
				return view.getSite().getSelectionProvider().getSelection();
			});
			action.selectionChanged(proxy, selection);
			assertTrue(proxy.isEnabled());
			action.run(proxy);
			// The project's load address is left empty, so the run takes the U-Boot header's,
			// 0x40200000; the target stand-in (board.c, under the J-Link server the run starts) holds
			// the image there until the run ends it.
			byte[] image = Files.readAllBytes(JTagRunProjectTester.getKernelImage(project).toPath());
			while (result[0] == null && !loaded[0]) {
				ProcessHandle.current().descendants().filter(p -> p.info().command().orElse("").contains("/board")).forEach(board -> { //$NON-NLS-1$
					try (RandomAccessFile ram = new RandomAccessFile("/proc/" + board.pid() + "/mem", "r")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						byte[] read = new byte[image.length];
						ram.seek(0x40200000L);
						ram.readFully(read);
						loaded[0] |= Arrays.equals(image, read);
					} catch (IOException e) {
						// the RAM not mapped yet
					}
				});
				Thread.sleep(10);
			}
			LxNETESProjects.waitFor(() -> result[0] != null);
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
		}
		assertEquals(result[0].getMessage(), IStatus.OK, result[0].getSeverity());
		assertTrue("image in the target's RAM", loaded[0]); //$NON-NLS-1$
	}

	private static void build() throws Exception {
		project.build(IncrementalProjectBuilder.FULL_BUILD, MakeBuilder.BUILDER_ID,
				Map.of(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL, "build"), null); //$NON-NLS-1$
	}
}
