package com.pelviza.workbench.remoteConfiguration.ui;

import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;

/**
 * Hears when another configuration becomes the current one of the type it registered for
 * (RemoteConfigurationsManager.addCurrentConfigurationListener); null when none is current.
 */
public interface ICurrentConfigurationListener {

	public void currentremoteConfigurationChanged(IRemoteConfiguration configuration);
}
