package com.pelviza.lxnetes.projects.sample.core;

import java.util.List;

/**
 * Groups the sample projects of one kind; getVisibleSampleProjects is the subset shown to the
 * user.
 */
public interface ISampleProjectType {

	/**
	 * @return Name of Sample Project Type
	 */
	public String getName();
	
	/**
	 * @return CompleteName of Sample Project Type
	 */
	public String getCompleteName();

	/**
	 * @return ISampleProject list
	 */
	public List<ISampleProject> getSampleProjects();
	
	/**
	 * @return visible ISampleProject list
	 */
	public List<ISampleProject> getVisibleSampleProjects();

	/**
	 * Reloads the sample projects of this type.
	 */
	public void refreshSampleProjects();

}
