package com.pelviza.lxnetes.projects.sample.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A sample project offered by the wizard, with its templates, page and named configurations.
 */
public interface ISampleProject extends IAdaptable{
	
	/**
	 * @return name
	 */
	public String getName();
	
	/**
	 * @return sample_label
	 */
	public String getLabel();
	
	/**
	 * @return id
	 */
	public String getIdentifier();
	
	/**
	 * @return description
	 */
	public String getDescription();

	/**
	 * @return if the project has the C nature or not.
	 */
	public	boolean isCNature();

	/**
	 * Reports the C++ nature, as isCNature does for the C nature.
	 */
	public	boolean isCCNature();

	/**
	 * @return the path where the sample project files are located.
	 */
	public String getTemplatePath();

	/**
	 * @return list with the names of templates
	 */
	public String[] getTemplates();
	
	/**
	 * @return true when project exists, false otherwise.
	 */
	public boolean exists();

	/**
	 * @return Sample project type
	 */
	public	ISampleProjectType getType();

	/**
	 * @return Sample project page
	 */
	public	IPage getPage();
	
	/**
	 * @return Configuration associated to name
	 */
	public IConfigurationProject getConfiguration(String name);

	/**
	 * @return Configurations
	 */
	public IConfigurationProject[] getConfigurations();

	/**
	 * If it is true it is visible for user
	 * @return Visibility 
	 */
	public	boolean isVisible();

	/**
	 * If it is not empty, the sample is a copy of the linked sample with another options.
	 * @return Linked Sample
	 */
	public	String getLinkedSample();	
}
