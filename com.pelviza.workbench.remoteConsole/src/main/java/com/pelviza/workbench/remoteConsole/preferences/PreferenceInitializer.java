package com.pelviza.workbench.remoteConsole.preferences;

import com.pelviza.workbench.remoteConsole.RemoteConsolePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Defaults of the serial line: 8 data bits, 1 stop bit, no parity, no flow control, lock files in
 * /var/lock.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		IPreferenceStore store = RemoteConsolePlugin.getDefault().getPreferenceStore();
		store.setDefault(RemoteConsolePlugin.DATA_BITS, "8"); //$NON-NLS-1$
		store.setDefault(RemoteConsolePlugin.STOP_BITS, "1"); //$NON-NLS-1$
		store.setDefault(RemoteConsolePlugin.PARITY, "None"); //$NON-NLS-1$
		store.setDefault(RemoteConsolePlugin.FLOW_CONTROL, "None"); //$NON-NLS-1$
		store.setDefault(RemoteConsolePlugin.LOCK_FILE_DIR, "/var/lock"); //$NON-NLS-1$
	}
}
