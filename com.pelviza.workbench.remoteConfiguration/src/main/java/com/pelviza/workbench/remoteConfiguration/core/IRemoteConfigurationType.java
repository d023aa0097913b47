package com.pelviza.workbench.remoteConfiguration.core;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A kind of remote target, contributed through the extension point remoteConfigurationTypes with
 * the tabs that edit its configurations.
 */
public interface IRemoteConfigurationType {

	public String getIdentifier();

	public String getName();

	/** The type's icon, or null when it has none. */
	public ImageDescriptor getImageDescriptor();
}
