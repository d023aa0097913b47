package com.pelviza.lxnetes.projects.sample.internal.core;

import com.pelviza.lxnetes.projects.sample.core.IConfigurationProject;
import com.pelviza.lxnetes.projects.sample.core.IToolOption;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Wraps one tool element. The id and command attributes are read from the element on every call.
 */
public class ToolOption extends PlatformObject implements IToolOption
{	

	/** Configuration Element */
	private IConfigurationElement		fElement;

	/**
	 * Constructs a tool option of a sample project.
	 * 
	 * @param element a tool option information element.
	 */
	protected ToolOption(IConfigurationElement element) {
		super();
		setConfigurationElement(element);
	}

	/**
	 * Sets the configuration element associated to this tool option.
	 * 
	 * @param element a tool option information element.
	 */
	private void setConfigurationElement(IConfigurationElement element) {
		fElement = element;
	}

	/**
	 * Gets the plug-in configuration element associated to this tool option.
	 */
	protected IConfigurationElement getConfigurationElement() {
		return fElement;
	}

	/**
	 * @see com.pelviza.lxnetes.projects.sample.core.IToolOption#getToolId
	 */
	@Override
	public String getToolId() {
		// Used as a prefix: the command is applied to the first configuration tool whose base id
		// starts with this value.
		return getConfigurationElement().getAttribute("id"); //$NON-NLS-1$
	}

	/** 
	 * @see com.pelviza.lxnetes.projects.sample.core.IToolOption#getCommand
	 */
	@Override
	public String getCommand() {
		return getConfigurationElement().getAttribute("command"); //$NON-NLS-1$
	}

	/**
	 * @see com.pelviza.lxnetes.projects.sample.core.IToolOption#getType
	 */
	@Override
	public IConfigurationProject getType() {
		return null;
	}
}
