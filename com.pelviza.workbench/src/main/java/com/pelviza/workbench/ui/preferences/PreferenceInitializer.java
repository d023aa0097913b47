/*
 * Registers default values for four workbench preference keys in the plugin's preference store;
 * these are used whenever no value has been stored for a key.
 */
package com.pelviza.workbench.ui.preferences;

import com.pelviza.workbench.WorkbenchPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class is used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// setDefault only changes the fallback, so a value already stored for a key still takes
		// precedence over it.
		IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
		store.setDefault("IDIGISERVER_IP_SELECTION", false);
		store.setDefault("IDIGISERVER_IP_ADDR", "");
		store.setDefault("IDIGISERVER_HOST_NAME", "developer.idigi.com");
		store.setDefault("IDIGISERVER_USE_INTERNAL_BROWSER", false);
	}
	
}
