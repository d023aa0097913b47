package com.pelviza.lxnetes.projects.sample.internal.core;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.projects.sample.LxPrjSamplesPlugin;
import com.pelviza.lxnetes.projects.sample.core.IConfigurationProject;
import com.pelviza.lxnetes.projects.sample.core.IPage;
import com.pelviza.lxnetes.projects.sample.core.ISampleProject;
import com.pelviza.lxnetes.projects.sample.core.ISampleProjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Wraps one sample element; pages and configurations are built lazily from its children.
 */
public class SampleProject extends PlatformObject implements ISampleProject {
	/** Sample configuration element**/
	private IConfigurationElement fElement;
	/** The list of sample configurations **/
	private List<IConfigurationProject> configurations = null;
	/** Sample project page **/
	private IPage page = null;

	/**
	 * Constructor.
	 * 
	 * @param element Sample configuration element
	 */
	protected SampleProject(IConfigurationElement element) {
		setConfigurationElement(element);
	}
	
	/**
	 * Sets the configuration element of the sample.
	 * 
	 * @param element Configuration element to set
	 */
	private void setConfigurationElement(IConfigurationElement element) {
		fElement = element;
	}
	
	/**
	 * Returns the configuration element of the sample.
	 * 
	 * @return Configuration element of the sample
	 */
	protected IConfigurationElement getConfigurationElement() {
		return fElement;
	}

	/**
	 * Returns the sample name.
	 * 
	 * @return Sample name
	 */
	public String getName() {
		return fElement.getAttribute("name");
	}

	/**
	 * Returns the sample label.
	 * 
	 * @return Sample label
	 */
	public String getLabel() {
		return fElement.getAttribute("label");
	}

	/**
	 * Returns the sample identifier.
	 * 
	 * @return Sample identifier
	 */
	public String getIdentifier() {
		return getConfigurationElement().getAttribute("id");
	}

	/**
	 * Returns the sample description.
	 * 
	 * @return Sample description
	 */
	public String getDescription() {
		return getConfigurationElement().getAttribute("description");
	}

	/**
	 * Returns true if the sample has C nature, and false otherwise.
	 * 
	 * @return true if the sample has C nature, and false otherwise
	 */
	public boolean isCNature() {
		return getConfigurationElement().getAttribute("nature").equals("C");
	}

	public boolean isCCNature() {
		return getConfigurationElement().getAttribute("nature").equals("C++");
	}

	/**
	 * Returns the template path of the sample.
	 * 
	 * @return Template path of the sample
	 */
	public String getTemplatePath() {
		return getConfigurationElement().getAttribute("template");
	}
	
	private String getSourceFilesPath() {
		return getConfigurationElement().getAttribute("sourceFiles");
	}
	
	/**
	 * The regex "\\," is a literal comma; a missing or empty attribute gives an empty array.
	 */
	public String[] getTemplates() {
		String templatesString = getSourceFilesPath();
		if (templatesString != null && templatesString.length()> 0)
			return templatesString.split("\\,");
		
		return new String[0];
	}

	/**
	 * Check that the sample exists
	 */
	public boolean exists() {
		// The template attribute is appended by plain string concatenation, with no separator
		// added here.
		Path templatePath = new Path(LxnetesPlugin.completePath(LxnetesPlugin.getDefault().getLxNETESDirPreference()) + getTemplatePath());
		File sample = templatePath.toFile();
		if ((sample.exists()) && sample.isDirectory())
			return true;
		
		return false;
	}

	public ISampleProjectType getType() {
		// The sample type is looked up by the name of the parent element.
		return LxPrjSamplesPlugin.getDefault().getSampleProjectManager().getProjectSampleType(((IConfigurationElement) fElement.getParent()).getName());
	}

	public IPage getPage() {
		// Only the first "page" child is used; with none, null is returned and the children are
		// queried again on each call.
		if (page == null) {
			IConfigurationElement[] pages = fElement.getChildren("page"); //$NON-NLS-1$
			if (pages.length > 0)
				page = new Page(pages[0], this);
		}
		
		return page;
	}

	public IConfigurationProject getConfiguration(String name) {
		IConfigurationProject[] configs = getConfigurations();
		
		for (int i = 0; i < configs.length; i++) {
			// The name match is case sensitive; returns null when no configuration has that name.
			if (configs[i].getName().equals(name))
				return configs[i];
		}
		
		return null;
	}

	public IConfigurationProject[] getConfigurations() {
		if (configurations == null)
			initializeSampleConfigurations();
		
		return configurations.toArray(new IConfigurationProject[configurations.size()]);
	}

	/**
	 * Initializes the list of sample configurations.
	 */
	private void initializeSampleConfigurations() {
		IConfigurationElement[] configurationElements = fElement.getChildren();
		configurations = new ArrayList<IConfigurationProject>(configurationElements.length);
		
		for (int i = 0; i < configurationElements.length; i++) {
			IConfigurationElement c = configurationElements[i];
			
			// Only children named exactly "Debug" or "Release" become configurations, kept in
			// document order; others are ignored.
			if (c.getName().equals("Debug") || c.getName().equals("Release")) { //$NON-NLS-1$ //$NON-NLS-2$
				ConfigurationProject config = new ConfigurationProject(c);
				configurations.add(config);
			}
		}
	}

	/**
	 * Check if the sample appears in the sample projects list
	 */
	public boolean isVisible() {
		// A missing attribute makes the sample not visible.
		return Boolean.valueOf(getConfigurationElement().getAttribute("visible"));
	}

	/**
	 * Retrieve the linked sample identifier, if any. If not, it returns null.
	 *
	 * @return Linked sample identifier. Null if there is none associated.
	 */
	public String getLinkedSample() {
		// A link is returned only from a non-Executable sample to an Executable one, and only the
		// first "linkedSample" child is considered.
		if (getType().getName().equals("Executable")) //$NON-NLS-1$
			return null;
		
		IConfigurationElement[] linkedSamples = getConfigurationElement().getChildren("linkedSample"); //$NON-NLS-1$
		if (linkedSamples.length > 0) {
			String id = linkedSamples[0].getAttribute("id"); //$NON-NLS-1$
			if (id == null || id.length() == 0)
				return null;
			
			if (LxPrjSamplesPlugin.getDefault().getSampleProjectManager().getSampleProject(id).getType().getName().equals("Executable")) //$NON-NLS-1$
				return id;
		}
		
		return null;
	}
}
