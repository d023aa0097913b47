package com.pelviza.lxnetes.projects.sample.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A build option of a sample configuration; the getValue and getDefaultValue overloads differ by
 * argument type.
 */
public interface IBuildOption extends IAdaptable{

	/**
	 * Delimiters of a $(...) reference inside an option value.
	 */
	public static final String
		STRING_START = "$(", //$NON-NLS-1$
		STRING_END = ")"; //$NON-NLS-1$


	public static final String
		PLATFORM_LIST = "PLATFORM_LIST"; //$NON-NLS-1$

	public static final String
		PREFIX = "CONFIG_DEL_"; //$NON-NLS-1$

	/**
	 * Values getType can return.
	 */
	public static final String
		STRING_TYPE = "string", //$NON-NLS-1$
		LIST_TYPE = "list", //$NON-NLS-1$
		BOOLEAN_TYPE = "boolean"; //$NON-NLS-1$


	/**
	 * Returns the option id.
	 * 
	 * @return String
	 */
	public String getId();

	/**
	 * Returns the option id as is define in options xml.
	 * 
	 * @return String
	 */
	public String getBuildOptionId();
	
	/**
	 * Returns the value of this option for the no selected state in UI.
	 * 
	 * @return String
	 */
	public String getNoControlValue();
	
	
	/**
	 * Use the overload whose argument matches the type from getType.
	 */
	public String getDefaultValue(String value);

	public boolean getDefaultValue(boolean flag);

	public String[] getDefaultValue(String[] names);

	/**
	 * Returns the value type
	 */
	public String getType();

	public String getValue(String value);

	public boolean getValue(boolean flag);

	public String[] getValue(String[] names);

	public String getToolId();
	
}
