/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain extends IBuildObject {
	IConfiguration getParent();
}
