package com.pelviza.lxnetes.projects.sample.internal.core;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.projects.sample.core.IBuildOption;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Build option read from a plugin configuration element. Attributes are read on each call, and
 * setDefaultValue or setValue values take precedence over noControlValue.
 */
public class BuildOption extends PlatformObject implements IBuildOption {

	/**
	 * An element that records the information about this IBuildOption
	 */
	private IConfigurationElement fElement;
	
	/**
	 * The default value of this build option 
	 * provided by the configuration project 
	 * 
	 */
	private String defaultValue = null;

	/**
	 * The value of this build option 
	 * provided by the configuration project 
	 * 
	 */
	private String value = null;

	/**
	 * Constructor
	 * <p/>
	 * 
	 * @param element An element that records the information about this buildOption
	 */
	protected BuildOption(IConfigurationElement element) {
		setConfigurationElement(element);
	}
	
	/**
	 * Set this configuration element provided by the configuration file
	 * <p/>
	 * 
	 * @param element An element that records the information about this build option
	 */
	private void setConfigurationElement(IConfigurationElement element) {
		fElement = element;
	}

	/**
	 * Get the configuration element of this build option
	 * <p/>
	 * 
	 * @return element, the configuration element of this build option
	 */
	protected IConfigurationElement getConfigurationElement() {
		return fElement;
	}
	
	/**
	 * Returns the Id of this IBuildOption
	 * <p/>
	 * 
	 * @return the Id of this IBuildOption
	 */
	public String getId(){
		return getConfigurationElement().getAttribute("id");		
	}

	
	/**
	 * Returns the buildOptionId of this IBuildOption
	 * <p/>
	 * 
	 * @return the buildOptionId of this IBuildOption
	 */
	public String getBuildOptionId(){
		return getConfigurationElement().getAttribute("buildOptionId");			
	}

	
	/**
	 * Returns the NoControlValue of this IBuildOption
	 * <p/>
	 * 
	 * @return the NoControlValue of this IBuildOption
	 */
	public String getNoControlValue(){
		return getConfigurationElement().getAttribute("noControlValue");			
	}
	
	/**
	 * Set the default value for this build option
	 * <p/>
	 * 
	 * @param defaultValue, the default value for this build option
	 * user for build options that have a type of string 
	 */
	public void setDefaultValue(String defaultValue){
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Set the value of this build option
	 * <p/>
	 * 
	 * @param value, the value of this build option
	 * user for build options that have a type of string 
	 */
	public void setValue(String value){
		this.value = value;
	}

	/**
	 * Get the default value of this build option
	 * <p/>
	 * 
	 * @param <b>Default Value</b>
	 * 
	 * @return defaultValue, the default value of this build option
	 * returns the default value user for build options 
	 * that have a type of string 
	 */
	public String getDefaultValue(String defaultValue){
		// The element must declare a type attribute, or equals throws NullPointerException. When
		// the type does not match, the caller's argument is returned unchanged.
		String type = getType();
		if (type.equals("string")){
			// First use defaultValue set by the ConfigurationProject
			// if is not null. Then, use noControlValue
			if (this.defaultValue != null)
				return parseValue(this.defaultValue);
			return parseValue(getNoControlValue());
		}
		return defaultValue;
	}	
	
	/**
	 * Parse the variables in the value
	 * <p/>
	 * 
	 * @param <b>Value</b> to be parsed
	 * 
	 * @return parsed Value or the same value is there is nothing to parse
	 * the value user for build options 
	 * that have a type of string 
	 */
	protected String parseValue(String value){
		if (value == null)
			return value;
		// Placeholders are replaced in this order, so a placeholder inside an earlier preference
		// value is replaced by a later step.
		value = substitute(value, "$(DIGIEL_ENV_PATH)", LxnetesPlugin.getDefault().getLxNETESDirPreference());
		value = substitute(value, "$(TOOLCHAIN_PATH)", LxnetesPlugin.getDefault().getToolchinDirPreference());
		value = substitute(value, "$(ARCH)", LxnetesPlugin.getDefault().getArchitecturePreference());
		value = substitute(value, "$(TARGET)", LxnetesPlugin.getDefault().getTargetPreference());
		value = substitute(value, "$(SEPARATOR)", LxnetesPlugin.getDefault().getSeparatorPreference());
		return value;

	}	

	protected String[] getPlatformList(){
		return LxnetesBuildPlugin.getDefault().getPlatformCompleteNames();
		
	}
	
	/**
	 * Only the first occurrence is replaced: "a$(X)b$(X)" with "$(X)" and "1" gives "a1b$(X)".
	 */
	private String substitute(String string, String stringToSusbtitute, String substitute){
		StringBuffer buffer = new StringBuffer();
		int i;
		if ((i = string.indexOf(stringToSusbtitute)) != -1) {
			buffer.append(string.substring(0,i));
			buffer.append(substitute);
			buffer.append(string.substring(i + stringToSusbtitute.length()));
		} else
			buffer.append(string);
		return buffer.toString();
	}
	
	/**
	 * Get the default value of this build option
	 * <p/>
	 * 
	 * @param <b>Default Value</b>
	 * 
	 * @return defaultValue, the default value of this build option
	 * returns the default value user for build options 
	 * that have a type of boolean 
	 */
	public boolean getDefaultValue(boolean defaultValue) {
		String type = getType();
		if (type.equals("boolean")){
			// First use defaultValue set by the ConfigurationProject
			// if is not null. Then, use noControlValue
			if (this.defaultValue != null)
				return Boolean.valueOf(this.defaultValue);
			// Boolean.valueOf gives true only for "true" ignoring case; null or any other text
			// gives false.
			return Boolean.valueOf(getNoControlValue());
		}
		return defaultValue;
	}
	
	/**
	 * Get the default value of this build option
	 * <p/>
	 * 
	 * @param <b>Default Value</b>
	 * 
	 * @return defaultValue, the default value of this build option
	 * returns the default value user for build options 
	 * that have a type of list 
	 */
	public String[] getDefaultValue(String[] defaultValue) {
		String type = getType();
		if (type.equals("list")){
			// First use defaultValue set by the ConfigurationProject
			// if is not null. Then, use noControlValue
			if (this.defaultValue != null)
				return parseValue(this.defaultValue).split(",");
			// Splits on commas with no trimming, and trailing empty entries are dropped: "a, b,,"
			// gives ["a", " b"].
			String noControlValue = parseValue(getNoControlValue());
			if (noControlValue == null)
				return defaultValue;
			return noControlValue.split(",");
		}
		return defaultValue;
	}
	
	
	/**
	 * Get the value of this build option
	 * <p/>
	 * 
	 * @param <b>Value</b>
	 * 
	 * @return value, the value of this build option
	 * returns the value user for build options 
	 * that have a type of string 
	 */
	public String getValue(String value){
		String type = getType();
		if (type.equals("string")){
			// The value set by setValue takes precedence over noControlValue; the default value is
			// not consulted.
			if (this.value != null)
				return parseValue(this.value);
			return parseValue(getNoControlValue());
		}
		return value;
	}
	

	/**
	 * Get the value of this build option
	 * <p/>
	 * 
	 * @param <b>Value</b>
	 * 
	 * @return value, the value of this build option
	 * returns the value user for build options 
	 * that have a type of boolean 
	 */
	public boolean getValue(boolean value) {
		String type = getType();
		if (type.equals("boolean")){
			if (this.value != null)
				return Boolean.valueOf(this.value);
			return Boolean.valueOf(getNoControlValue());
		}
		return value;
	}

	/**
	 * Get the value of this build option
	 * <p/>
	 * 
	 * @param <b>Value</b>
	 * 
	 * @return value, the value of this build option
	 * returns the value user for build options 
	 * that have a type of list 
	 */
	public String[] getValue(String[] value) {
		String type = getType();
		if (type.equals("list")){
			if (this.value != null)
				return parseValue(this.value).split(",");
			String noControlValue = parseValue(getNoControlValue());
			if (noControlValue == null)
				return value;
			return noControlValue.split(",");
		}
		return value;
	}

	/**
	 * Get the type of this build option
	 * <p/>
	 * 
	 * @return type, the type of this build option
	 */
	public String getType() {
		return getConfigurationElement().getAttribute("type");		
	}
	
	/**
	 * Get the toolId of this build option
	 * <p/>
	 * 
	 * @return toolId, the toolId of this build option
	 */
	public String getToolId() {
		return getConfigurationElement().getAttribute("toolId");		
	}
}
