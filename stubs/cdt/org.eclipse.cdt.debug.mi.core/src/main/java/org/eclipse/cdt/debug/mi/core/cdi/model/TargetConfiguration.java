/*
 * Stand-in for CDT (org.eclipse.cdt.debug.mi.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.mi.core.cdi.model;

/** What a target supports; every request unless a subclass says otherwise. */
public class TargetConfiguration {

	protected final Target target;

	public TargetConfiguration(Target target) {
		this.target = target;
	}

	public boolean supportsDisconnect() {
		return true;
	}

	public boolean supportsRestart() {
		return true;
	}

	public boolean supportsSuspend() {
		return true;
	}
}
