/*
 * A build option made from a build option id, a tool id and a value rather than read from a
 * configuration element. Its type is boolean when the value is exactly true or false, and list
 * otherwise.
 */
package com.pelviza.lxnetes.projects.sample.internal.core;

import org.eclipse.core.runtime.IConfigurationElement;

public class LibraryBuildOption extends BuildOption {

	private String value = null;
	private String defaultValue = null;
	private String buildOptionId = null;
	private String toolId = null;
	private String type= "list";

	
	protected LibraryBuildOption(IConfigurationElement element) {
		super(element);
	}
	
	/**
	 * value must not be null, since equals is called on it. For example, "true" gives a boolean
	 * option and "a,b" gives a list option. The value also serves as the no-control value.
	 */
	public LibraryBuildOption(String buildOptionId, String toolId, String value) {
		super(null);
		this.buildOptionId = buildOptionId;
		this.toolId = toolId;
		this.value = value;
		if(value.equals("true") || value.equals("false"))
			type = "boolean";

	}
	
	/**
	 * The id is derived from the build option id, so "x" gives "x.libraryBuildOption".
	 */
	public String getId() {
		return buildOptionId + ".libraryBuildOption";
	}

	public String getBuildOptionId() {
		return buildOptionId;
	}

	public String getNoControlValue() {
		return value;
	}
	
	public boolean getDefautlValue(boolean defaultValue){
		String type = getType();
		if (type.equals("boolean")){
			// First use defaultValue set by the ConfigurationProject
			// if is not null. Then, use noControlValue
			if (this.defaultValue != null)
				return Boolean.valueOf(this.defaultValue);
			return Boolean.valueOf(getNoControlValue());
		}
		return defaultValue;
	}
	
	public String[] getDefaultValue(String[] defaultValue) {
		String type = getType();
		if (type.equals("list")){
			// First use defaultValue set by the ConfigurationProject
			// if is not null. Then, use noControlValue
			if (this.defaultValue != null)
				return parseValue(this.defaultValue).split(",");
			return parseValue(getNoControlValue()).split(",");
		}
		return defaultValue;
	}
	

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
	 * A list value goes through parseValue for placeholder substitution and is then split on
	 * commas, so "a,b" gives two entries. A boolean option returns the argument unchanged.
	 */
	public String[] getValue(String[] value) {
		String type = getType();
		if (type.equals("list")){
			if (this.value != null)
				return parseValue(this.value).split(",");
			return parseValue(getNoControlValue()).split(",");
		}
		return value;
	}

	public String getType() {
		return type;
	}

	
	public String getToolId(){
		return toolId;
	}

}
