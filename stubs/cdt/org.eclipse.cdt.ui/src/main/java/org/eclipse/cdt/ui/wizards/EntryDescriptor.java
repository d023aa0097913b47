/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui.wizards;

/** A project type entry of the common C/C++ project wizard. */
public class EntryDescriptor {

	private final String id;
	private final String name;

	public EntryDescriptor(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
