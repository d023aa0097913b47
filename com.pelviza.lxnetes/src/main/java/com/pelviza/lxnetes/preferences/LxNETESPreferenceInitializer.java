/*
 * Registers the default value of each LxNETES preference key in the plugin's preference store,
 * used for any key the user has not set.
 */
package com.pelviza.lxnetes.preferences;

import com.pelviza.lxnetes.LxnetesPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default LxNETES preference values.
 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
 */
public class LxNETESPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		// The defaults go into the plugin's own store, the same store both preference pages bind
		// to in init(), so the keys here must match the ones the plugin's getters read.
		IPreferenceStore store = LxnetesPlugin.getDefault().getPreferenceStore();
		store.setDefault("DIGIEL_ENV_PATH", "");
		store.setDefault("TOOLCHAIN_PATH", "");
		store.setDefault("ARCH", "arm");
		store.setDefault("TARGET", "linux");
		store.setDefault("SEPARATOR", "-");
		store.setDefault("AUTO_DETECT_CONFIG", true);
		store.setDefault("CONFIG_TARGET", LxnetesPlugin.DEFAULT_TARGET_CONFIG);
		// The NFS-root and image export options start switched off, and the platform-dependent
		// directory option starts switched on.
		store.setDefault("useExportRfSystem", false);
		store.setDefault("usePlatformDependantDir", true);
		store.setDefault("exportRfDirectory", "");
		store.setDefault("useExportImages", false);
		store.setDefault("TFTPDirectoy", "");
	}

}
