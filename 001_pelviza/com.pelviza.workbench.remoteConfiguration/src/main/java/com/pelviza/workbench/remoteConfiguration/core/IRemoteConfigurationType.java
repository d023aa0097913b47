package com.pelviza.workbench.remoteConfiguration.core;

/**
 * A kind of remote target, contributed through the extension point remoteConfigurationTypes with
 * the tabs that edit its configurations.
 */
public interface IRemoteConfigurationType {

	public String getIdentifier();

	public String getName();
}
