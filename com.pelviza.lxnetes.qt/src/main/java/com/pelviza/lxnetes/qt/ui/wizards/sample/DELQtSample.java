package com.pelviza.lxnetes.qt.ui.wizards.sample;

/**
 * One sample project. name is the base name for the workspace project, label is shown in lists,
 * and bundleId plus templatePath locate the template inside a bundle. Setters are protected, so
 * only this package and subclasses configure samples.
 */
public class DELQtSample {
	
	private String name;
	private String label;
	private String description;
	private String bundleId;
	private String templatePath;

	public DELQtSample() {
		// Every field starts as an empty string, so getters return null only if a setter stored
		// null.
		this("", "", "", "", "");
	}
	
	protected DELQtSample(String name, String label, String description, String bundleId, String templatePath) {
		this.name = name;
		this.label = label;
		this.description = description;
		this.bundleId = bundleId;
		this.templatePath = templatePath;
	}
	
	protected void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns this configuration's name.
	 * 
	 * @return this configuration's name.
	 */
	public String getName() {
		return name;
	}

	protected void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Returns this configuration's label.
	 * 
	 * @return this configuration's label.
	 */
	public String getLabel() {
		return label;
	}
	
	protected void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Returns this configuration's description.
	 * 
	 * @return this configuration's description.
	 */
	public String getDescription() {
		return description;
	}
	
	protected void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}
		
	/**
	 * Returns bundleId.
	 * 
	 * @return the bundleId.
	 */
	public String getBundleId() {
		return bundleId;
	}
	
	protected void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}
		
	/**
	 * Returns templatePath.
	 * 
	 * @return the templatePath.
	 */
	public String getTemplatePath() {
		return templatePath;
	}
}
