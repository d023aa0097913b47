package com.pelviza.workbench.remoteConfiguration.internal.core;

import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationType;
import com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A remoteConfigurationType element of the extension point: id, name and the tab classes that
 * edit its configurations, in their order.
 */
public class RemoteConfigurationType implements IRemoteConfigurationType {

	private final IConfigurationElement element;

	RemoteConfigurationType(IConfigurationElement element) {
		this.element = element;
	}

	public String getIdentifier() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public ImageDescriptor getImageDescriptor() {
		String icon = element.getAttribute("icon"); //$NON-NLS-1$
		return icon == null ? null : AbstractUIPlugin.imageDescriptorFromPlugin(element.getContributor().getName(), icon);
	}

	/** New instances of the type's tabs. */
	public AbstractRemoteConfigurationTab[] createTabs() throws CoreException {
		IConfigurationElement[] tabElements = element.getChildren("tab"); //$NON-NLS-1$
		AbstractRemoteConfigurationTab[] tabs = new AbstractRemoteConfigurationTab[tabElements.length];
		for (int i = 0; i < tabs.length; i++)
			tabs[i] = (AbstractRemoteConfigurationTab) tabElements[i].createExecutableExtension("class"); //$NON-NLS-1$
		return tabs;
	}
}
