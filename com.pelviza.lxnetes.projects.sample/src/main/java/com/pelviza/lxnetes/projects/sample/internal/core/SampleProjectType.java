package com.pelviza.lxnetes.projects.sample.internal.core;

import com.pelviza.lxnetes.projects.sample.core.ISampleProject;
import com.pelviza.lxnetes.projects.sample.core.ISampleProjectType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.PlatformObject;

/**
 * A sample type backed by one extension element. Its name is the element name, and its samples are
 * built lazily from the element's children.
 */
public class SampleProjectType extends PlatformObject implements ISampleProjectType {

	/** List of samples. */
	private List<ISampleProject>			samples = null;

	/** Configuration Element. */
	private IConfigurationElement		fElement;

	/**
	 * Constructs a sample project type.
	 * 
	 * @param element Configuration element associated to the sample project type
	 * 				  to create.
	 */
	protected SampleProjectType(IConfigurationElement element) {
		super();
		setConfigurationElement(element);
	}

	/**
	 * Sets the configuration element associated to this sample project type.
	 * 
	 * @param element Configuration element to associate to this sample project type.
	 */
	private void setConfigurationElement(IConfigurationElement element) {
		fElement = element;
	}

	/**
	 * Gets the plug-in configuration element associated to this sample project
	 * type.
	 * 
	 * @return Configuration element associated to this sample project type.
	 */
	protected IConfigurationElement getConfigurationElement() {
		return fElement;
	}

	/**
	 * @see com.pelviza.lxnetes.projects.sample.core.ISampleProjectType#getName
	 */
	@Override
	public String getName() {
		return getConfigurationElement().getName();
	}

	/**
	 * @see com.pelviza.lxnetes.projects.sample.core.ISampleProjectType#getCompleteName
	 */
	@Override
	public String getCompleteName() {
		// Only "Executable", "SharedLib" and "StaticLib" have display names; any other type name
		// gives an empty string.
		String name = getName();
		if (name.equals("Executable")) //$NON-NLS-1$
			return "Digi EL Executable"; //$NON-NLS-1$
		if (name.equals("SharedLib")) //$NON-NLS-1$
			return "Digi EL Shared Library"; //$NON-NLS-1$
		if (name.equals("StaticLib")) //$NON-NLS-1$
			return "Digi EL Static Library"; //$NON-NLS-1$
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * @see com.pelviza.lxnetes.projects.sample.core.ISampleProjectType#getSampleProjects
	 */
	@Override
	public List<ISampleProject> getSampleProjects() {
		if (samples == null) {
			initializeProjectSamples ();
		}
		return samples;
	}

	/**
	 * @see com.pelviza.lxnetes.projects.sample.core.ISampleProjectType#getVisibleSampleProjects
	 */
	@Override
	public List<ISampleProject> getVisibleSampleProjects() {
		// Forces loading first. A new filtered list is built on every call, so changes to it never
		// affect the cached samples.
		getSampleProjects();
		ArrayList<ISampleProject> s = new ArrayList<ISampleProject>();
		for (int i=0;i<samples.size();i++) {
			if (samples.get(i).isVisible())
				s.add(samples.get(i));
		}
		return s;
	}
	
	/**
	 * Initializes the sample projects list associated to this sample project type.
	 */
	private void initializeProjectSamples() {
		// Builds a new list each time and drops samples whose exists() is false. After a refresh,
		// callers that kept the previous list still hold its old contents.
		IConfigurationElement[] sampleElements = fElement.getChildren();
		samples = new ArrayList<ISampleProject>(sampleElements.length);
		for (int i = 0; i < sampleElements.length; ++i) {
			IConfigurationElement s = sampleElements[i];
			SampleProject sample = new SampleProject(s);
			// Remove sample projects that do not exist
			if (sample.exists()) {
				samples.add(sample);
			}
		}
	}
	
	/**
	 * @see com.pelviza.lxnetes.projects.sample.core.ISampleProjectType#refreshSampleProjects
	 */
	@Override
	public void refreshSampleProjects() {
		initializeProjectSamples();
	}

}
