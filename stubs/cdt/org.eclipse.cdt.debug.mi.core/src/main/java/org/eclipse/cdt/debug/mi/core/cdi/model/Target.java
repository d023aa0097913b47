/*
 * Stand-in for CDT (org.eclipse.cdt.debug.mi.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.mi.core.cdi.model;

import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;

/**
 * A program debugged through gdb/mi. Plain: the gdb/mi driver is not part of the stand-in, so what
 * the launches set on a target is not kept.
 */
public abstract class Target implements ICDITarget {

	/** The gdb/mi session of the target. */
	public abstract Object getMISession();

	/** The debugged program's local process, or null. */
	public abstract Process getProcess();

	public void setConfiguration(TargetConfiguration configuration) {
	}

	public void setSupended(boolean suspended) {
	}
}
