/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui;

/** A C help book. */
public interface ICHelpBook {
	String getTitle();
}
