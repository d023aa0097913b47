/*
 * Stand-in for CDT (org.eclipse.cdt.make.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.internal.ui.preferences;

import org.eclipse.cdt.make.internal.ui.MakeUIPlugin;

/** The make preferences: whether make targets build in the background (off unless set). */
public class MakePreferencePage {

	public static final String PREF_BUILD_TARGET_IN_BACKGROUND = "MakePreferencePage.buildTargetInBackground"; //$NON-NLS-1$

	public static boolean isBuildTargetInBackground() {
		return MakeUIPlugin.getDefault().getPreferenceStore().getBoolean(PREF_BUILD_TARGET_IN_BACKGROUND);
	}
}
