/*
 * Checks the environment variable supplier and the makefile generator of LxNETES managed projects,
 * using projects made by the C wizard. The supplier must give the SDK's cross compiler for CC
 * whatever the case of the name, and prepend the SDK's usr/bin to PATH; CDT's provider must
 * resolve SYS_ROOT for the first configuration. The Generator subclass calls addRuleForTool as
 * makefile generation does, so the rule text can be checked. The checks cover that a second call
 * on the same generator writes nothing, and that a toolchain folder without the compiler leaves
 * out --sysroot.
 */
package com.pelviza.tests.managedbuild;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

import com.pelviza.lxnetes.managedbuild.builder.DELMakefileGenerator;
import com.pelviza.lxnetes.managedbuild.internal.EnvironmentVariableSupplier;
import com.pelviza.lxnetes.managedbuild.internal.LxMngProjectDescriptor;
import com.pelviza.lxnetes.managedbuild.ui.wizards.LxCManagedWizard;
import com.pelviza.tests.build.LxNETESProjects;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

/**
 * The build environment supplier and the makefile generator of managed projects, called as CDT's
 * managed build calls them, with the SDK stand-in's toolchain.
 */
public class BuildEnvironmentTest {

	/** CDT's part: writing the target tool's rule while it generates the makefile. */
	private static class Generator extends DELMakefileGenerator {
		/**
		 * Passes fixed arguments, app among them, and empty lists, then returns whatever the
		 * generator appended to the buffer; an empty string means it wrote nothing.
		 */
		String rule(ITool tool) {
			StringBuffer buffer = new StringBuffer();
			addRuleForTool(tool, buffer, true, "app", "", new ArrayList<String>(), new Vector<String>(), false); //$NON-NLS-1$ //$NON-NLS-2$
			return buffer.toString();
		}
	}

	@Test
	public void environmentSupplierGivesTheSDKToolchain() {
		IProject project = ManagedProjects.create(new LxCManagedWizard(), "environmentC", null); //$NON-NLS-1$
		IManagedProject managed = ManagedBuildManager.getBuildInfo(project).getManagedProject();
		EnvironmentVariableSupplier supplier = new EnvironmentVariableSupplier();

		assertEquals("arm-linux-gcc", supplier.getVariable("CC", managed, null).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		// a command's name is matched in any case
		assertEquals("arm-linux-gcc", supplier.getVariable("cc", managed, null).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		// ENVVAR_PREPEND puts the SDK's bin folder in front of the existing PATH rather than
		// replacing it.
		IBuildEnvironmentVariable path = supplier.getVariable("PATH", managed, null); //$NON-NLS-1$
		assertEquals(LxNETESProjects.SDK + "/usr/bin", path.getValue()); //$NON-NLS-1$
		assertEquals(IBuildEnvironmentVariable.ENVVAR_PREPEND, path.getOperation());
		// Index 0 picks the first configuration; SYS_ROOT is resolved through CDT's provider, not
		// the supplier, so this goes through the full environment lookup.
		IConfiguration debug = managed.getConfigurations()[0];
		assertEquals(LxNETESProjects.SDK + "/usr/arm-linux-gnueabi/libc/", //$NON-NLS-1$
				ManagedBuildManager.getEnvironmentVariableProvider().getVariable("SYS_ROOT", debug, true).getValue()); //$NON-NLS-1$
	}

	@Test
	public void makefileGeneratorWritesOneRuleAndDropsAnEmptySysroot() throws Exception {
		IProject project = ManagedProjects.create(new LxCManagedWizard(), "makefileC", null); //$NON-NLS-1$
		// The linker is found by base id through the tool helper below.
		ITool linker = tool(project, "com.pelviza.lxnetes.managedbuild.c.linker.debug"); //$NON-NLS-1$
		Generator generator = new Generator();
		String rule = generator.rule(linker);
		assertThat(rule, containsString("$(ProjName): $(OBJS)\n")); //$NON-NLS-1$
		// The link command passes the sysroot through the SYS_ROOT make variable, not as a literal
		// path.
		assertThat(rule, containsString("\t$(CC) --sysroot=$(SYS_ROOT) -o $(ProjName) $(OBJS)\n")); //$NON-NLS-1$
		// A given generator writes the rule only once, so the check further down needs a fresh
		// Generator to get any rule at all.
		assertEquals("the rule is written once", "", generator.rule(linker)); //$NON-NLS-1$ //$NON-NLS-2$

		// A toolchain folder without the compiler gives an empty SYS_ROOT.
		new LxMngProjectDescriptor(project).setProjectValue(LxMngProjectDescriptor.LX_PRJ_TOOLCHAIN, Files.createTempDirectory("toolchain").toString()); //$NON-NLS-1$
		// With SYS_ROOT empty, the option is dropped entirely rather than written with an empty
		// value.
		assertThat(new Generator().rule(linker), not(containsString("--sysroot"))); //$NON-NLS-1$
	}

	/**
	 * Searches every configuration's tools and returns the first one whose base id matches; a
	 * missing tool fails the test with its id.
	 */
	private static ITool tool(IProject project, String id) {
		for (IConfiguration configuration : ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations())
			for (ITool tool : configuration.getTools())
				if (tool.getBaseId().equals(id))
					return tool;
		throw new AssertionError("no tool " + id); //$NON-NLS-1$
	}
}
