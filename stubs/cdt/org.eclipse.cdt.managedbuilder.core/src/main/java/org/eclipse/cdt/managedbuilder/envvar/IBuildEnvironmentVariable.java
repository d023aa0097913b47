/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;

/** A build environment variable and how it joins the variable of the same name. */
public interface IBuildEnvironmentVariable extends IEnvironmentVariable {
	int ENVVAR_REPLACE = 1;
	int ENVVAR_PREPEND = 3;

	String getName();

	int getOperation();

	String getDelimiter();
}
