/*
 * Stand-in for CDT (org.eclipse.cdt.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.core.templateengine.process;

/** An argument given to a template process. */
public class ProcessArgument {

	private final String simpleValue;

	public ProcessArgument(String simpleValue) {
		this.simpleValue = simpleValue;
	}

	public String getSimpleValue() {
		return simpleValue;
	}
}
