/*
 * Answers the "isDELQtProject" property test that drives menu enablement. A receiver passes only
 * when it is an open project with both the Qt nature and the Lxnetes Qt nature. A plain IProject
 * must also have the C nature. Any other property or receiver type gives false.
 */
package com.pelviza.lxnetes.qt;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;

/**
 * Control enablement of menu actions.
 * 
 */
public class QtDELPropertyTester extends PropertyTester {
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		if ("isDELQtProject".equals(property)) {
			return isDELQtProject(receiver);
		}
		return false;
	}

	
	private boolean isDELQtProject(Object receiver) {
		if (receiver instanceof IProject) {
			boolean isCProject = CoreModel.hasCNature((IProject) receiver);
			if (isCProject) {
				if(LxQtPlugin.hasQtNature((IProject)receiver)
						&& LxQtPlugin.hasLxQtNature((IProject)receiver)) {
					return true;
				}
				return false;
			}
			return false;
		} else if (receiver instanceof ICProject) {
			if(LxQtPlugin.hasQtNature(((ICProject)receiver).getProject())
					&& LxQtPlugin.hasLxQtNature(((ICProject)receiver).getProject())) {
				return true;
			}
			return false;
		}
		return false;
	}
}
