/*
 * Seeds the Qt project plugin's defaults with a single Qt version entry, index 0, that points at
 * the configured toolchain and DEL directories. Only setDefault is used, so values the user has
 * already stored still take priority.
 */
package com.pelviza.lxnetes.qt.ui.preferences;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.qt.LxQtPlugin;
import com.trolltech.qtcppproject.QtProjectPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class LxQtPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		String lxnetesDir = LxnetesPlugin.getDefault().getLxNETESDirPreference();
		String toolchainDir = LxnetesPlugin.getDefault().getToolchinDirPreference();
		
		// If either stored directory is null, both are replaced by their defaults, so the pair
		// always comes from the same source.
		if (lxnetesDir == null || toolchainDir == null) {
			lxnetesDir = LxnetesPlugin.getDefault().getDefaultLxNETESDirPreference();
			toolchainDir = LxnetesPlugin.getDefault().getDefaultToolchinDirPreference();
		}
		
		String includeRelativePath = LxQtPlugin.getIncludeRelativePath(LxnetesPlugin.getDefault().getDELVersion(lxnetesDir));
		IPreferenceStore store = QtProjectPlugin.getDefault().getPreferenceStore();
		store.setDefault("com.trolltech.qtcppproject.qtversiondefault", "Qt for Embedded Linux");
		store.setDefault("com.trolltech.qtcppproject.qtversionname.0", "Qt for Embedded Linux");
		store.setDefault("com.trolltech.qtcppproject.qtversionbinpath.0", toolchainDir);
		store.setDefault("com.trolltech.qtcppproject.qtversionincludepath.0", LxnetesPlugin.completePath(lxnetesDir) + includeRelativePath);
		
		store.setDefault("com.trolltech.qtcppproject.qtautosetmkcmd", true);
		store.setDefault("com.trolltech.qtcppproject.qtautosetmkspec", true);
		
		// getDefaultInt returns 0 when no default exists, so the count becomes 1 and covers entry
		// 0, while an earlier default of 3 would stay 3.
		int count = store.getDefaultInt("com.trolltech.qtcppproject.qtversioncount");
		if (count > 0) {
			store.setDefault("com.trolltech.qtcppproject.qtversioncount", count);
		} else {
			store.setDefault("com.trolltech.qtcppproject.qtversioncount", 1);
		}
		
	}

}
