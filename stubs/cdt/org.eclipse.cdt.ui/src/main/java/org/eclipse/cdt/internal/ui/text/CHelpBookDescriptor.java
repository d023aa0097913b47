/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.internal.ui.text;

import org.eclipse.cdt.ui.ICHelpBook;

/** A help book of a project; enabling it keeps nothing (the stand-in has no help books). */
public class CHelpBookDescriptor {

	private final ICHelpBook book;

	public CHelpBookDescriptor(ICHelpBook book) {
		this.book = book;
	}

	public ICHelpBook getCHelpBook() {
		return book;
	}

	public void enable(boolean enable) {
	}
}
