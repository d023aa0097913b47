/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/** The C/C++ UI plug-in; its preferences are those of an AbstractUIPlugin. */
public class CUIPlugin extends AbstractUIPlugin {

	private static CUIPlugin plugin;

	public CUIPlugin() {
		plugin = this;
	}

	public static CUIPlugin getDefault() {
		return plugin;
	}
}
