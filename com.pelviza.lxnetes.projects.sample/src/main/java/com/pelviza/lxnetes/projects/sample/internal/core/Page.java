package com.pelviza.lxnetes.projects.sample.internal.core;

import com.pelviza.lxnetes.projects.sample.core.IPage;
import com.pelviza.lxnetes.projects.sample.core.IPageControl;
import com.pelviza.lxnetes.projects.sample.core.ISampleProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Wraps one page element of a sample and builds its controls from the element's "control"
 * children.
 */
public class Page extends PlatformObject implements IPage{

	/** Page configuration element **/
	private IConfigurationElement fElement;
	/** List of page controls **/
	private List<IPageControl> controls = null;
	/** Sample project associated with the page **/
	private ISampleProject sample = null;
	
	/**
	 * Constructor.
	 * 
	 * @param element Configuration element associated with the page
	 * @param project Sample project associated with the page
	 */
	protected Page(IConfigurationElement element, ISampleProject project) {
		setConfigurationElement(element);
		this.sample = project;
	}
	
	/**
	 * Sets the configuration element of the page.
	 * 
	 * @param element Configuration element to set
	 */
	private void setConfigurationElement(IConfigurationElement element) {
		fElement = element;
	}
	
	/**
	 * Returns the configuration element of the page.
	 * 
	 * @return Configuration element of the page
	 */
	protected IConfigurationElement getConfigurationElement() {
		return fElement;
	}
	
	/**
	 * Returns the page id.
	 * 
	 * @return Page id.
	 */
	public String getId() {
		return getConfigurationElement().getAttribute("id");
	}
	
	/**
	 * Returns the page label.
	 * 
	 * @return Page label
	 */
	public String getLabel() {
		return getConfigurationElement().getAttribute("label");
	}


	/**
	 * Returns the page description.
	 * 
	 * @return Page description
	 */
	public String getDescription() {
		return getConfigurationElement().getAttribute("description");
	}

	/**
	 * Boolean.valueOf gives false when the attribute is missing or is anything other than "true"
	 * in any letter case.
	 */
	public boolean isOnlyOneSection() {
		return Boolean.valueOf(getConfigurationElement().getAttribute("oneSection"));
	}

	/**
	 * Returns the list of controls of the page.
	 * 
	 * @return List of controls
	 */
	public IPageControl[] getControls() {
		// Controls are built once, so every later call returns the same PageControl instances and
		// values set on them are kept.
		if (controls == null )
			initializeControlList();
		
		return controls.toArray(new IPageControl[controls.size()]);
	}

	/**
	 * Initializes the page control list.
	 */
	private void initializeControlList() {
		IConfigurationElement[] ctrls = fElement.getChildren("control"); //$NON-NLS-1$
		controls = new ArrayList<IPageControl>(ctrls.length);

		for (int i = 0; i < ctrls.length; i++) {
			PageControl pageControl = new PageControl(ctrls[i], sample);
			controls.add(pageControl);
		}
	}

	public IPageControl[] getDebugControls() {
		List<IPageControl> debugControls = new ArrayList<IPageControl>();
		// Called only to make sure the control list is filled before it is read directly below.
		getControls();
		
		for (int i = 0; i < controls.size(); i++) {
			// The cast holds because initializeControlList only ever adds PageControl instances.
			PageControl ctrl = (PageControl) controls.get(i);
			if (ctrl.getAssociatedDebugOptions().length > 0)
				debugControls.add(ctrl);
		}
		
		return debugControls.toArray(new IPageControl[debugControls.size()]);
	}

	public IPageControl[] getReleaseControls() {
		List<IPageControl> releaseControls = new ArrayList<IPageControl>();
		getControls();
		
		for (int i = 0; i < controls.size(); i++) {
			PageControl ctrl = (PageControl) controls.get(i);
			if (ctrl.getAssociatedReleaseOptions().length > 0)
				releaseControls.add(ctrl);
		}
		
		return releaseControls.toArray(new IPageControl[releaseControls.size()]);
	}

}
