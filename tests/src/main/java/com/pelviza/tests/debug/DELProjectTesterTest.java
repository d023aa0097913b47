package com.pelviza.tests.debug;

import static org.junit.Assert.assertEquals;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.After;
import org.junit.Test;

/**
 * The property com.pelviza.lxnetes.debug.isDELProject, evaluated as an expression of a plugin.xml
 * evaluates it: a C project with the LxNETES managed or project nature.
 */
public class DELProjectTesterTest {

	private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("del-tester"); //$NON-NLS-1$

	@After
	public void deleteProject() throws Exception {
		project.delete(true, null);
	}

	@Test
	public void aCProjectIsADELProjectWithAnLxNETESNature() throws Exception {
		project.create(null);
		project.open(null);
		assertEquals(EvaluationResult.FALSE, isDELProject(project));
		CProjectNature.addCNature(project, null);
		assertEquals(EvaluationResult.FALSE, isDELProject(project));
		CProjectNature.addNature(project, "com.pelviza.lxnetes.managedbuild.LxNETESManagedPrjNature", null); //$NON-NLS-1$
		assertEquals(EvaluationResult.TRUE, isDELProject(project));
		assertEquals(EvaluationResult.TRUE, isDELProject(CoreModel.getDefault().create(project)));
	}

	private static EvaluationResult isDELProject(Object receiver) throws Exception {
		EvaluationContext context = new EvaluationContext(null, receiver);
		context.setAllowPluginActivation(true);
		return new TestExpression("com.pelviza.lxnetes.debug", "isDELProject", null, null, true).evaluate(context); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
