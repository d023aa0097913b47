/*
 * One input control on a sample page, typed by the control-type constants. It holds a current
 * value against a default, may offer enumerated choices or a directory or file browse, and lists
 * the option ids it is tied to.
 */
package com.pelviza.lxnetes.projects.sample.core;

import org.eclipse.core.runtime.IAdaptable;

public interface IPageControl extends IAdaptable {

	//control types
	public static final String
		STRING_CTRL_TYPE = "string", //$NON-NLS-1$
		LIST_CTRL_TYPE = "list", //$NON-NLS-1$
		BOOLEAN_CTRL_TYPE = "boolean", //$NON-NLS-1$
		ENUMERATION_CTRL_TYPE = "enumerated"; //$NON-NLS-1$

	//browse types
	public static final String
		DIR_BROWSE_TYPE = "directory", //$NON-NLS-1$
		FILE_BROWSE_TYPE = "file"; //$NON-NLS-1$

	public String getDefaultValue();

	public String getValue();

	public void setValue(String newValue);

	public String getLabel();

	public String getType();

	public String getBrowseType();

	public IEnumeratedValue[] getEnumeratedValues();

	public String[] getAssociatedOptionsId();

}
