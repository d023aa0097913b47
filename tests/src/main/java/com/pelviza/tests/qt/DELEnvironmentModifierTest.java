/*
 * Checks that the qmake environment modifier sets QMAKESPEC to the mkspecs folder under the SDK's
 * usr/bin only for a project given the nature by LxnetesQtProjectNature.addNature. It also checks
 * that the modifier leaves QMAKESPEC unset once the toolchain preference points at an SDK folder
 * whose version file reads 5.7. The modifier is the one the Qt integration loads, and the finally
 * block puts the usual SDK back even when an assertion fails.
 */
package com.pelviza.tests.qt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.qt.nature.LxnetesQtProjectNature;
import com.pelviza.tests.build.LxNETESProjects;
import com.trolltech.qtcppproject.qmake.IQMakeEnvironmentModifier;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * The qmake environment modifier as the Qt integration calls it (from its extension point), with
 * the Qt version the start-up keeps on the SDK's toolchain folder.
 */
public class DELEnvironmentModifierTest {

	private static final String QMAKESPEC = "QMAKESPEC"; //$NON-NLS-1$

	@Test
	public void qmakespecIsSetOnlyForDigiELQtProjectsOfAnSDKBefore53() throws Exception {
		// Taken from the first element contributed to the extension point and built by
		// createExecutableExtension on its class attribute, the way the Qt integration loads it.
		IQMakeEnvironmentModifier modifier = (IQMakeEnvironmentModifier) Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.trolltech.qtcppproject.qmakeEnvironmentModifier")[0] //$NON-NLS-1$
				.createExecutableExtension("class"); //$NON-NLS-1$
		IProject lxQt = project("qmakeLxQt"); //$NON-NLS-1$
		LxnetesQtProjectNature.addNature(lxQt, null);
		IProject other = project("qmakeOther"); //$NON-NLS-1$

		LxNETESProjects.useSDK();
		assertEquals(LxNETESProjects.SDK + "/usr/bin/mkspecs/qws/linux-arm-g++", //$NON-NLS-1$
				modifier.getModifiedEnvironment(lxQt, new Properties()).getProperty(QMAKESPEC));
		// Same SDK, but this project lacks the nature, so QMAKESPEC stays unset; each call gets
		// fresh Properties so no value carries over from the call before.
		assertNull(modifier.getModifiedEnvironment(other, new Properties()).getProperty(QMAKESPEC));

		File sdk57 = Files.createTempDirectory("sdk57").toFile(); //$NON-NLS-1$
		for (String dir : new String[] { "apps", "bootloader", "configs", "modules", "kernel", "rootfs", "docs", "usr/bin" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			new File(sdk57, dir).mkdirs();
		Files.writeString(new File(sdk57, "mkproject.sh").toPath(), ""); //$NON-NLS-1$ //$NON-NLS-2$
		// This second SDK folder's version file gives toolchain_version 5.7, the case in which the
		// test expects the modifier to leave QMAKESPEC unset.
		Files.writeString(new File(sdk57, "docs/version.txt").toPath(), "toolchain_version=5.7\n"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			LxnetesPlugin.getDefault().setToolchinDirPreference(sdk57 + "/usr/bin"); //$NON-NLS-1$
			assertNull(modifier.getModifiedEnvironment(lxQt, new Properties()).getProperty(QMAKESPEC));
		} finally {
			LxNETESProjects.useSDK();
		}
	}

	private static IProject project(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// IProject.create throws if the workspace already holds a project of this name, so each
		// name passed here must be new to the workspace.
		project.create(null);
		project.open(null);
		return project;
	}
}
