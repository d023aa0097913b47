/*
 * Stand-in for the Qt integration (com.trolltech.qtcppproject), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppproject;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in; its preferences hold the Qt versions: com.trolltech.qtcppproject.qtversioncount,
 * qtversionname.N, qtversionbinpath.N, qtversionincludepath.N (N from 0) and qtversiondefault.
 */
public class QtProjectPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.trolltech.qtcppproject"; //$NON-NLS-1$

	private static QtProjectPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static QtProjectPlugin getDefault() {
		return plugin;
	}
}
