/*
 * Tests the product's cheat sheets by opening each one by id and running one of its steps the way
 * the cheat sheet view does, then checking the returned status and what the step left behind. A
 * class-level setup closes tray dialogs first, so each cheat sheet opens in the Cheat Sheets view
 * and runStep can find it there. The build and install tests first select a new kernel project in
 * the C/C++ Projects view, then wait for the manual-build job family before checking results. The
 * Update Flash and Remote Inspector actions are run directly, and their dialog is closed from the
 * test thread. IntroTest reuses runStep's helpers page and closeDialogs.
 */
package com.pelviza.tests.doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.doc.cheatsheets.LxNETESBuildProjectAction;
import com.pelviza.lxnetes.doc.cheatsheets.LxNETESCheatSheetConstants;
import com.pelviza.lxnetes.doc.cheatsheets.LxNETESInstallProjectAction;
import com.pelviza.lxnetes.doc.cheatsheets.OpenRemoteInspectorDialog;
import com.pelviza.lxnetes.doc.cheatsheets.OpenUpdateFlashDialog;
import com.pelviza.tests.UI;
import com.pelviza.tests.build.LxNETESProjects;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.internal.ui.cview.CView;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;
import org.eclipse.ui.internal.cheatsheets.data.Action;
import org.eclipse.ui.internal.cheatsheets.data.CheatSheet;
import org.eclipse.ui.internal.cheatsheets.data.Item;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetManager;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetView;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cheat sheets the code opens by id, with their steps run as the cheat sheet view runs them.
 */
@SuppressWarnings("restriction")
public class CheatSheetsTest {

	/**
	 * Cheat sheets the build test walks in this order; each must hold a step whose action class is
	 * LxNETESBuildProjectAction, or runStep throws an AssertionError naming the id.
	 */
	private static final String[] IDS = { LxNETESCheatSheetConstants.GETTING_STARTED_ID,
			LxNETESCheatSheetConstants.CREATING_LX_PROJECT_ID, LxNETESCheatSheetConstants.CREATING_LX_APP_ID,
			LxNETESCheatSheetConstants.DEBUGGING_LX_APP_ID, LxNETESCheatSheetConstants.USING_TM_PERSP_ID,
			LxNETESCheatSheetConstants.UPDATING_FLASH_ID };

	/**
	 * Closes the dialogs the start-up may have left open (the LxNETES preferences, with no SDK
	 * set): over a dialog, a cheat sheet would go into the dialog's help tray.
	 */
	@BeforeClass
	public static void closeDialogs() {
		// SWT lets getShells and close be called only in the display's thread.
		UI.run(() -> {
			// Shells whose data is not a TrayDialog, such as the workbench window, stay open.
			for (Shell shell : Display.getDefault().getShells())
				if (shell.getData() instanceof TrayDialog)
					((TrayDialog) shell.getData()).close();
		});
	}

	@Test
	public void eachCheatSheetOpensAndItsBuildStepBuildsTheSelectedProject() throws Exception {
		LxNETESProjects.useSDK();
		IProject project = LxNETESProjects.create("cheatSheetBuild", "Pelviza PVX53 module", "Kernel"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Kernel image the build step is expected to write, under the project's location on disk.
		File image = new File(project.getLocation().toFile(), "images/uImage-pvx53"); //$NON-NLS-1$
		// The build step acts on the selected project, so the project is selected and revealed in
		// the C/C++ Projects view (org.eclipse.cdt.ui.CView) once, before any step runs.
		UI.run(() -> ((CView) page().showView("org.eclipse.cdt.ui.CView")).getViewer() //$NON-NLS-1$
				.setSelection(new StructuredSelection(project), true));
		for (String id : IDS) {
			// Deleting the image before each step makes the isFile check prove that this cheat
			// sheet's step built it, not an earlier one.
			image.delete();
			IStatus status = UI.get(() -> runStep(id, LxNETESBuildProjectAction.class));
			// The step may return before the build ends; joining the manual-build family waits for
			// it before the file is checked.
			Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
			// The id is the assertion message, so a failure names the cheat sheet.
			assertTrue(id, status.isOK());
			assertTrue(id, image.isFile());
		}
	}

	@Test
	public void theInstallStepLeavesNoBuildListenerBehind() throws Exception {
		LxNETESProjects.useSDK();
		IProject project = LxNETESProjects.create("cheatSheetInstall", "Pelviza PVX53 module", "Kernel"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		UI.run(() -> ((CView) page().showView("org.eclipse.cdt.ui.CView")).getViewer() //$NON-NLS-1$
				.setSelection(new StructuredSelection(project), true));
		assertTrue(UI.get(() -> runStep(LxNETESCheatSheetConstants.GETTING_STARTED_ID, LxNETESInstallProjectAction.class)).isOK());
		Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
		// A full build after the install step must log no error; any status logged while it runs
		// fails the test and is printed.
		List<IStatus> errors = UI.errorsLoggedBy(() -> project.build(IncrementalProjectBuilder.FULL_BUILD, null));
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void theUpdateFlashAndRemoteInspectorStepsReportTheirResult() {
		// With no target to read, each action shows its error and the step ends when it is closed.
		stepReportsItsResult(new OpenUpdateFlashDialog(), "Update Flash"); //$NON-NLS-1$
		stepReportsItsResult(new OpenRemoteInspectorDialog(), "Remote Target Inspector"); //$NON-NLS-1$
	}

	/**
	 * The intersection bound lets one helper both add a property change listener and call
	 * run(String[], ICheatSheetManager) on the same action.
	 */
	private static <T extends org.eclipse.jface.action.Action & ICheatSheetAction> void stepReportsItsResult(T step, String title) {
		// A one-element array, because the listener lambda cannot assign a local variable.
		boolean[] result = new boolean[1];
		// The flag is true only after a RESULT property event with Boolean.TRUE; any later
		// property event overwrites it.
		step.addPropertyChangeListener(event -> result[0] = IAction.RESULT.equals(event.getProperty()) && Boolean.TRUE.equals(event.getNewValue()));
		// run opens a dialog that blocks the display thread, so it is posted with asyncExec and
		// the test thread looks for the dialog by title; params and manager are null.
		Display.getDefault().asyncExec(() -> step.run(null, null));
		Shell dialog = LxNETESProjects.shell(title);
		UI.run(dialog::close);
		// Closing the dialog ends the step, which then fires its result.
		LxNETESProjects.waitFor(() -> result[0]);
	}

	/** Opens the cheat sheet and runs its step whose action is of the class. */
	static IStatus runStep(String id, Class<?> action) {
		// Opening the cheat sheet shows it in the Cheat Sheets view of the first window's active
		// page.
		new OpenCheatSheetAction(id).run();
		CheatSheetView view = (CheatSheetView) page().findView("org.eclipse.ui.cheatsheets.views.CheatSheetView"); //$NON-NLS-1$
		// Fails when the view shows a different cheat sheet, for example when the requested one
		// opened in a dialog's tray.
		assertEquals(id, view.getCheatSheetID());
		// Items are scanned in order and only the first whose executable is an Action with the
		// class's fully qualified name is executed; items run by other executables are skipped.
		for (Item item : ((CheatSheet) view.getCheatSheetViewer().getCheatSheet()).getItems())
			if (item.getExecutable() instanceof Action && ((Action) item.getExecutable()).getActionClass().equals(action.getName()))
				return item.getExecutable().execute(new CheatSheetManager(view.getContent()));
		throw new AssertionError(id + " has no step " + action.getSimpleName()); //$NON-NLS-1$
	}

	/**
	 * The first workbench window's active page, whether or not that window is active.
	 */
	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}
}
