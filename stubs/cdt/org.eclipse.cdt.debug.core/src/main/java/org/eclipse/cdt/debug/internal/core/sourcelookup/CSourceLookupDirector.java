/*
 * Stand-in for CDT (org.eclipse.cdt.debug.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;

/**
 * The source locator of C/C++ launches (the launch types' sourceLocatorId), which the Source tab
 * edits. Plain: it has no participants, as the stand-in has no C/C++ debug model whose frames it
 * would look up.
 */
public class CSourceLookupDirector extends AbstractSourceLookupDirector {

	public void initializeParticipants() {
	}
}
