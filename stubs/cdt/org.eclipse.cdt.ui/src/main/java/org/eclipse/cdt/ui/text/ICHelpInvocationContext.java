/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui.text;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IProject;

/** Where C help is asked for. */
public interface ICHelpInvocationContext {
	IProject getProject();

	ITranslationUnit getTranslationUnit();
}
