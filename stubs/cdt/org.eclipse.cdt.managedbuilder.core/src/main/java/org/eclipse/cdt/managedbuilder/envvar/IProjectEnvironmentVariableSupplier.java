/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.managedbuilder.core.IManagedProject;

/** Supplies the build variables of a project type (its projectEnvironmentSupplier attribute). */
public interface IProjectEnvironmentVariableSupplier {
	IBuildEnvironmentVariable getVariable(String variableName, IManagedProject project, IEnvironmentVariableProvider provider);

	IBuildEnvironmentVariable[] getVariables(IManagedProject project, IEnvironmentVariableProvider provider);
}
