/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/** The build environment of configurations. */
public interface IEnvironmentVariableProvider {
	IEnvironmentVariable getVariable(String variableName, IConfiguration cfg, boolean resolveMacros);
}
