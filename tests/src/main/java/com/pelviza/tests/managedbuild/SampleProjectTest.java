package com.pelviza.tests.managedbuild;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertTrue;

import com.pelviza.lxnetes.managedbuild.ui.wizards.LxCManagedWizard;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * The template process AddTemplateCode, run as CDT's template engine runs a process type, on a
 * managed C project: the "hello" sample of the SDK stand-in.
 */
public class SampleProjectTest {

	@Test
	public void addTemplateCodeCopiesTheSampleAndSetsItsBuildOptions() throws Exception {
		IProject project = ManagedProjects.create(new LxCManagedWizard(), "sampleHello", null); //$NON-NLS-1$
		IWorkspaceDescription workspace = ResourcesPlugin.getWorkspace().getDescription();
		boolean autoBuilding = workspace.isAutoBuilding();
		workspace.setAutoBuilding(true);
		ResourcesPlugin.getWorkspace().setDescription(workspace);
		try {
			runProcess("AddTemplateCode", project.getName(), "com.pelviza.lxnetes.projects.sample.hello"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue("auto build is turned on again", ResourcesPlugin.getWorkspace().isAutoBuilding()); //$NON-NLS-1$
		} finally {
			workspace.setAutoBuilding(autoBuilding);
			ResourcesPlugin.getWorkspace().setDescription(workspace);
		}

		assertTrue(project.getFile("hello.c").exists()); //$NON-NLS-1$
		assertThat(flags(project, "Debug"), hasItem("-DDEBUG")); //$NON-NLS-1$ //$NON-NLS-2$
		assertThat(flags(project, "Release"), hasItem("-O3")); //$NON-NLS-1$ //$NON-NLS-2$
		assertThat(flags(project, "Release"), not(hasItem("-O2"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** CDT's part: the process type of that name, its runner given the arguments. */
	private static void runProcess(String name, String... args) throws Exception {
		for (IConfigurationElement type : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.cdt.core.templateProcessTypes")) //$NON-NLS-1$
			if (name.equals(type.getAttribute("name"))) { //$NON-NLS-1$
				ProcessArgument[] arguments = Arrays.stream(args).map(ProcessArgument::new).toArray(ProcessArgument[]::new);
				((ProcessRunner) type.createExecutableExtension("processRunner")).process(null, arguments, name, null); //$NON-NLS-1$
				return;
			}
		throw new AssertionError("no process type " + name); //$NON-NLS-1$
	}

	/** The flags of the C compiler of the configuration of that name. */
	private static List<String> flags(IProject project, String configuration) throws Exception {
		for (IConfiguration config : ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations())
			if (config.getName().equals(configuration))
				for (ITool tool : config.getTools())
					if (tool.getBaseId().startsWith("com.pelviza.lxnetes.managedbuild.c.compiler.")) //$NON-NLS-1$
						return Arrays.asList(tool.getToolCommandFlags(null, null));
		throw new AssertionError("no C compiler in " + configuration); //$NON-NLS-1$
	}
}
