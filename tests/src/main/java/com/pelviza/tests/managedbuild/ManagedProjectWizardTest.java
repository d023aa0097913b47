/*
 * Creates C and C++ managed projects through the wizards and checks the install setup they leave:
 * the natures, the install builder's arguments and build kinds, and the install directory in the
 * project descriptor. Other tests change that directory through the Install property page and run
 * the Install action from the toolbar of the C/C++ Projects view. Another installs static and
 * shared libraries compiled by hand with the SDK's cross tools, and the last checks the problem
 * marker the install builder leaves when nothing was built. Each test uses its own project name
 * and its own temporary rootfs folder.
 */
package com.pelviza.tests.managedbuild;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.managedbuild.internal.LxMngProjectDescriptor;
import com.pelviza.lxnetes.managedbuild.nature.LxNETESManagedProjectNature;
import com.pelviza.lxnetes.managedbuild.ui.wizards.LxCCManagedWizard;
import com.pelviza.lxnetes.managedbuild.ui.wizards.LxCManagedWizard;
import com.pelviza.tests.UI;
import com.pelviza.tests.build.LxNETESProjects;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;

import org.eclipse.cdt.internal.ui.cview.CView;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * File > New > Digi EL Application/Library C++ Project with its Install page, the Install property
 * page and the Install action of the C/C++ Projects view; the C wizard's library project types.
 */
public class ManagedProjectWizardTest {

	private static final String INSTALL_BUILDER = LxNETESManagedProjectNature.INSTALL_BUILDER_ID;

	@Test
	public void cppWizardMakesAManagedProjectWithTheInstallPageSettings() throws Exception {
		String rootfs = Files.createTempDirectory("rootfs").toString(); //$NON-NLS-1$
		IProject project = ManagedProjects.create(new LxCCManagedWizard(), "managedCpp", rootfs); //$NON-NLS-1$

		// Natures are compared in order: the two CDT natures first, the LxNETES managed nature
		// last.
		assertArrayEquals(new String[] { "org.eclipse.cdt.core.cnature", "org.eclipse.cdt.core.ccnature", LxNETESManagedProjectNature.NATURE_ID }, //$NON-NLS-1$ //$NON-NLS-2$
				project.getDescription().getNatureIds());
		ICommand install = LxNETESManagedProjectNature.getBuildSpec(project.getDescription(), INSTALL_BUILDER);
		// Map.equals checks the exact set of builder arguments, so any argument added, dropped or
		// renamed by the wizard fails here. The permission digits 7, 5, 5 are the ones checked as
		// rwxr-xr-x in the install action test.
		assertEquals(Map.of("install.command", "install", "install.createAll", "-D", "install.mode", "-m", "install_selection", "true", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				"install_dir", rootfs, "owner_permissions", "7", "group_permissions", "5", "other_permissions", "5"), install.getArguments()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// The install builder takes part in full builds but not in auto-builds.
		assertTrue(install.isBuilding(IncrementalProjectBuilder.FULL_BUILD));
		assertFalse(install.isBuilding(IncrementalProjectBuilder.AUTO_BUILD));
		assertEquals(rootfs, new LxMngProjectDescriptor(project).getProjectValue("install_dir")); //$NON-NLS-1$
		// The C++ wizard's project gets two build configurations.
		assertEquals(2, ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations().length);
	}

	@Test
	public void installPropertyPageChangesTheInstallBuilderArguments() throws Exception {
		IProject project = ManagedProjects.create(new LxCCManagedWizard(), "managedProperties", Files.createTempDirectory("rootfs").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		String other = Files.createTempDirectory("rootfs").toString(); //$NON-NLS-1$
		String page = "com.pelviza.lxnetes.managedbuild.properties.InstallProperties"; //$NON-NLS-1$
		// setBlockOnOpen(false) lets open return at once, so within this one UI.run the page can
		// be edited and performOk called before the dialog is closed.
		UI.run(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(),
					project, page, new String[] { page }, null);
			dialog.setBlockOnOpen(false);
			dialog.open();
			PreferencePage installPage = (PreferencePage) dialog.getSelectedPage();
			LxNETESProjects.find(installPage.getControl(), Text.class).setText(other);
			// performOk must return true; the two asserts after the dialog check the builder
			// argument and the descriptor's install_dir separately.
			assertTrue(installPage.performOk());
			dialog.close();
		});
		assertEquals(other, LxNETESManagedProjectNature.getBuildSpec(project.getDescription(), INSTALL_BUILDER).getArguments().get("install_dir")); //$NON-NLS-1$
		assertEquals(other, new LxMngProjectDescriptor(project).getProjectValue("install_dir")); //$NON-NLS-1$
	}

	@Test
	public void installActionRunsTheBuildersAndInstallsTheBuiltApplication() throws Exception {
		File rootfs = Files.createTempDirectory("rootfs").toFile(); //$NON-NLS-1$
		IProject project = ManagedProjects.create(new LxCCManagedWizard(), "managedInstall", rootfs.getPath()); //$NON-NLS-1$
		// The managed build's part: the application built into the Debug folder.
		File debug = new File(project.getLocation().toFile(), "Debug"); //$NON-NLS-1$
		// mkdir gives true only if Debug did not exist yet; the file written in it carries the
		// project's name, as the built application does.
		assertTrue(debug.mkdir());
		Files.writeString(new File(debug, "managedInstall").toPath(), "#!/bin/sh\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// The refresh makes the workspace see files written with java.io rather than through
		// resources.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		UI.run(() -> {
			CView view = (CView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().showView("org.eclipse.cdt.ui.CView"); //$NON-NLS-1$
			// The selected project is the one the toolbar's Install action works on; the action is
			// found by its label text and run directly.
			view.getViewer().setSelection(new StructuredSelection(project), true);
			for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
				if (item instanceof ActionContributionItem && "Install".equals(((ActionContributionItem) item).getAction().getText())) //$NON-NLS-1$
					((ActionContributionItem) item).getAction().run();
		});
		// The test waits for jobs of the manual build family to finish before looking in the
		// rootfs.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);

		File installed = new File(rootfs, "managedInstall"); //$NON-NLS-1$
		assertTrue(installed.isFile());
		// Owner 7, group 5 and other 5 give rwxr-xr-x; reading the permissions this way needs a
		// POSIX file system.
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(installed.toPath()))); //$NON-NLS-1$
	}

	@Test
	public void libraryProjectsGetTheirTypeAndInstallALibraryBuiltByHand() throws Exception {
		// project type, its id, how the README's command makes the library
		for (String[] type : new String[][] { { "Static Library", "lxnetesLib", "ar rcs", ".a" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "Shared Library", "lxnetesSharedLib", "gcc -shared -o", ".so" } }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			File rootfs = Files.createTempDirectory("rootfs").toFile(); //$NON-NLS-1$
			// The fourth argument picks the project type by its wizard label; type[1] is both the
			// project name and the id suffix checked next.
			IProject project = ManagedProjects.create(new LxCManagedWizard(), type[1], rootfs.getPath(), type[0]);
			assertEquals("com.pelviza.lxnetes.managedbuild." + type[1], ManagedBuildManager.getBuildInfo(project).getManagedProject().getId()); //$NON-NLS-1$
			// For example, lxnetesLib gives liblxnetesLib.a and lxnetesSharedLib gives
			// liblxnetesSharedLib.so.
			String library = "lib" + type[1] + type[3]; //$NON-NLS-1$
			Files.writeString(project.getLocation().append("answer.c").toFile().toPath(), "int answer(void) { return 42; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
			// The shell compiles every .c file of the project with -fPIC into Debug, then runs
			// arm-linux-ar rcs or arm-linux-gcc -shared -o on the objects. Because && stops at the
			// first failing step, exit code 0 means every step succeeded.
			assertEquals(0, new ProcessBuilder("sh", "-c", "cd " + project.getLocation() + " && mkdir -p Debug && cd Debug && " + LxNETESProjects.SDK //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					+ "/usr/bin/arm-linux-gcc -g -fPIC -c ../*.c && " + LxNETESProjects.SDK + "/usr/bin/arm-linux-" + type[2] + " " + library + " *.o") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.inheritIO().start().waitFor());
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			// Only the install builder runs, with the arguments stored in the build spec, so no
			// managed build replaces the hand-built library.
			project.build(IncrementalProjectBuilder.FULL_BUILD, INSTALL_BUILDER, LxNETESManagedProjectNature.getBuildSpec(project.getDescription(), INSTALL_BUILDER).getArguments(), null);
			// The installed copy must match the library in Debug byte for byte.
			assertArrayEquals(Files.readAllBytes(project.getLocation().append("Debug/" + library).toFile().toPath()), //$NON-NLS-1$
					Files.readAllBytes(new File(rootfs, library).toPath()));
		}
	}

	@Test
	public void installBuilderMarksAnErrorWhenNothingIsBuilt() throws Exception {
		// No Debug output is written, so the install builder finds nothing to install.
		IProject project = ManagedProjects.create(new LxCCManagedWizard(), "managedNothingBuilt", Files.createTempDirectory("rootfs").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		ICommand install = LxNETESManagedProjectNature.getBuildSpec(project.getDescription(), INSTALL_BUILDER);
		project.build(IncrementalProjectBuilder.FULL_BUILD, INSTALL_BUILDER, install.getArguments(), null);

		// Counts only markers on the project itself (DEPTH_ZERO) of exactly the PROBLEM type,
		// subtypes left out, and exactly one must be there.
		IMarker[] markers = project.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
		assertEquals(1, markers.length);
		// The source id ties the marker to the install step; the message only has to be present.
		assertEquals("digiel.install.process", markers[0].getAttribute(IMarker.SOURCE_ID)); //$NON-NLS-1$
		assertNotNull(markers[0].getAttribute(IMarker.MESSAGE));
	}
}
