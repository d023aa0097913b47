/*
 * Evaluates the debug plugin's isDELProject and isExecutable properties through a TestExpression,
 * as a declarative expression would. Each test uses one scratch workspace project, which is
 * deleted after it. The first test adds natures step by step and checks that the answer turns true
 * only once the managed nature is added. The second compiles a small C file with the SDK's
 * arm-linux-gcc and checks that the output, not the source, counts as executable.
 */
package com.pelviza.tests.debug;

import static org.junit.Assert.assertEquals;

import com.pelviza.tests.build.LxNETESProjects;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.After;
import org.junit.Test;

/**
 * The properties com.pelviza.lxnetes.debug.isDELProject and isExecutable, evaluated as an expression
 * of a plugin.xml evaluates them: a C project with the LxNETES managed or project nature; an ELF
 * file of a C project built by the SDK's toolchain.
 */
public class DELProjectTesterTest {

	/**
	 * JUnit makes a new instance for each test and the After method deletes the project, so each
	 * test creates it again from this handle.
	 */
	private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("del-tester"); //$NON-NLS-1$

	@After
	public void deleteProject() throws Exception {
		// Force makes the delete go ahead even when files, such as the gcc output, are out of sync
		// with the workspace.
		project.delete(true, null);
	}

	@Test
	public void aCProjectIsADELProjectWithAnLxNETESNature() throws Exception {
		project.create(null);
		project.open(null);
		// A bare project without the C nature is not a DEL project.
		assertEquals(EvaluationResult.FALSE, isDELProject(project));
		CProjectNature.addCNature(project, null);
		// The C nature alone is not enough either.
		assertEquals(EvaluationResult.FALSE, isDELProject(project));
		CProjectNature.addNature(project, "com.pelviza.lxnetes.managedbuild.LxNETESManagedPrjNature", null); //$NON-NLS-1$
		assertEquals(EvaluationResult.TRUE, isDELProject(project));
		// The C element CoreModel makes for the project gets the same answer, so the tester also
		// accepts that receiver.
		assertEquals(EvaluationResult.TRUE, isDELProject(CoreModel.getDefault().create(project)));
	}

	@Test
	public void anELFFileOfACProjectIsExecutable() throws Exception {
		project.create(null);
		project.open(null);
		CProjectNature.addCNature(project, null);
		File dir = project.getLocation().toFile();
		Files.writeString(new File(dir, "hello.c").toPath(), "int main(void) { return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// The SDK's cross compiler builds hello in the project folder, and inheritIO sends its
		// output to the test's console.
		Process gcc = new ProcessBuilder(LxNETESProjects.SDK + "/usr/bin/arm-linux-gcc", "-o", "hello", "hello.c").directory(dir).inheritIO().start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(0, gcc.waitFor());
		// The refresh makes the workspace aware of the file gcc wrote before the property is
		// tested on it.
		project.refreshLocal(IResource.DEPTH_ONE, null);
		assertEquals(EvaluationResult.TRUE, is("isExecutable", project.getFile("hello"))); //$NON-NLS-1$ //$NON-NLS-2$
		// The C source sits in the same project but is not an ELF file, so the answer is false.
		assertEquals(EvaluationResult.FALSE, is("isExecutable", project.getFile("hello.c"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static EvaluationResult isDELProject(Object receiver) throws Exception {
		return is("isDELProject", receiver); //$NON-NLS-1$
	}

	private static EvaluationResult is(String property, Object receiver) throws Exception {
		// The receiver becomes the context's default variable, which is the object the property is
		// tested on.
		EvaluationContext context = new EvaluationContext(null, receiver);
		// This lets evaluation start the plugin that holds the tester. Without it, a tester in an
		// inactive plugin yields NOT_LOADED instead of TRUE or FALSE.
		context.setAllowPluginActivation(true);
		// The namespace and property name select the property. There are no arguments and no
		// expected value, and the last flag forces plugin activation.
		return new TestExpression("com.pelviza.lxnetes.debug", property, null, null, true).evaluate(context); //$NON-NLS-1$
	}
}
