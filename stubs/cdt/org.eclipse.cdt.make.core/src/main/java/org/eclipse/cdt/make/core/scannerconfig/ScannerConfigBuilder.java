/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.cdt.make.core.MakeCorePlugin;

/** The scanner discovery builder: its id names its settings. */
public class ScannerConfigBuilder {
	public static final String BUILDER_ID = MakeCorePlugin.PLUGIN_ID + ".ScannerConfigBuilder"; //$NON-NLS-1$
}
