package com.pelviza.lxnetes.projects.sample.internal.core;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.projects.sample.core.IBuildOption;
import com.pelviza.lxnetes.projects.sample.core.IConfigurationProject;
import com.pelviza.lxnetes.projects.sample.core.IEnumeratedValue;
import com.pelviza.lxnetes.projects.sample.core.IPageControl;
import com.pelviza.lxnetes.projects.sample.core.ISampleProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Wraps one control element of a page and forwards its value to the build options named in its
 * "optionId" attribute.
 */
public class PageControl extends PlatformObject implements IPageControl {

	/** Page control configuration element **/
	private IConfigurationElement fElement;
	/** Current value of the page control, as set by the user **/
	private String value = null;
	/** Sample project associated with the page control that encloses it **/
	private ISampleProject sample = null;
	/** List of values of the page control **/
	private List<IEnumeratedValue> enumValues = null;
	/** List of debug build options associated to the page control **/
	private List<IBuildOption> debugOptions = null;
	/** List of release build options associated to the page control **/
	private List<IBuildOption> releaseOptions = null;
	
	/**
	 * Constructor.
	 * 
	 * @param element Configuration element associated with the page control
	 * @param project Sample project associated with the page control that encloses it
	 */
	protected PageControl(IConfigurationElement element, ISampleProject project) {
		setConfigurationElement(element);
		this.sample = project;
	}
	
	/**
	 * Sets the configuration element of the page control.
	 * 
	 * @param element Configuration element to set
	 */
	private void setConfigurationElement(IConfigurationElement element) {
		fElement = element;
	}
	
	/**
	 * Returns the configuration element of the page control.
	 * 
	 * @return Configuration element of the page control
	 */
	protected IConfigurationElement getConfigurationElement() {
		return fElement;
	}

	/**
	 * Reading the default also pushes it into every associated Debug and Release option, so this
	 * call changes option state.
	 */
	public String getDefaultValue() {
		String defValue = getConfigurationElement().getAttribute("defaultValue"); //$NON-NLS-1$
		IBuildOption[] options = getAllAssociatedOptions();
		for (int i = 0; i < options.length; i++) {
			((BuildOption) options[i]).setDefaultValue(defValue);
		}
		return defValue;
	}

	/**
	 * While no value has been set, each call goes through getDefaultValue and so re-applies the
	 * default to the associated options.
	 */
	public String getValue() {
		if (value == null)
			return getDefaultValue();
		
		return value;
	}
	
	/**
	 * The value is copied into every associated option of both configurations, not only stored
	 * here.
	 */
	public void setValue(String value) {
		this.value = value;
		IBuildOption[] options = getAllAssociatedOptions();
		for (int i = 0; i < options.length; i++) {
			((BuildOption) options[i]).setValue(value);
		}
	}

	public String getLabel() {
		return getConfigurationElement().getAttribute("label");
	}

	public String getType() {
		return getConfigurationElement().getAttribute("type");
	}

	public String getBrowseType() {
		return getConfigurationElement().getAttribute("browseType");
	}
	
	/**
	 * Values are built once; the platform list is not read again on later calls.
	 */
	public IEnumeratedValue[] getEnumeratedValues() {
		if (enumValues == null )
			initializeEnumeratedValues();
		
		return enumValues.toArray(new IEnumeratedValue[enumValues.size()]);
	}

	/**
	 * Initializes the list of page control enumerated values.
	 */
	private void initializeEnumeratedValues() {
		IConfigurationElement[] enumElements = fElement.getChildren("enumeratedValue"); //$NON-NLS-1$
		enumValues = new ArrayList<IEnumeratedValue>(enumElements.length);
		
		// Static "enumeratedValue" children take precedence; the list is only built dynamically
		// when there are none.
		if (enumElements.length != 0) {
			for (int i = 0; i < enumElements.length; i++) {
				IConfigurationElement enumVal = enumElements[i];
				EnumeratedValue enumValue = new EnumeratedValue(enumVal);
				
				enumValues.add(enumValue);
			}
		}
		else {
			/* Look by special names that indicate list of values that are dynamically set */
			/* Check if it is a platform list */
			if (getValue() != null && getValue().indexOf("$(PLATFORM_LIST)") > -1) { //$NON-NLS-1$
				String[] platformList = LxnetesBuildPlugin.getDefault().getPlatformCompleteNames();
				/* Add first the default value */
				enumValues.add(new EnumeratedValue("<Select one platform>", "", true)); //$NON-NLS-1$ //$NON-NLS-2$
				
				/* Check if there are platforms to remove */
				String[] toRemove = (String[]) null;
				// A '-' right after the first ')' starts an exclusion list; for
				// "$(PLATFORM_LIST)-foo,bar)" the trailing ')' is dropped and toRemove becomes
				// ["foo", "bar"].
				if (getValue().length() > (getValue().indexOf(")") + 1) && getValue().charAt(getValue().indexOf(")") + 1) == '-') { // $NON-NLS-1$ //$NON-NLS-2$
					String removeValues = getValue().substring(getValue().indexOf('-') + 1).trim();
					if ((new StringBuilder().append(removeValues.charAt(removeValues.length() - 1))).toString().equals(")")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							removeValues = removeValues.substring(0, removeValues.length() - 1);
					
					toRemove = removeValues.split(","); //$NON-NLS-1$
				}
				
				for (int i = 0; i < platformList.length; i++) {
					// The entry value is "CONFIG_DEL_" plus the upper-cased short platform name,
					// while the entry label is the complete name.
					String platform = "CONFIG_DEL_" + LxnetesBuildPlugin.getDefault().getPlatformName(platformList[i]).toUpperCase(); //$NON-NLS-1$
					if (toRemove != null && toRemove.length > 0) {
						boolean found = false;
						for (int j = 0; j < toRemove.length; j++) {
							// Exclusions are matched against the short platform name, ignoring
							// letter case.
							found = LxnetesBuildPlugin.getDefault().getPlatformName(platformList[i]).equalsIgnoreCase(toRemove[j]);
							if (found)
								break;
						}
						
						if (found)
							continue;
					}
					
					EnumeratedValue enumValue = new EnumeratedValue(platformList[i], platform, false);
					enumValues.add(enumValue);
				}
			}
		}
	}

	/**
	 * Returns an empty array when the attribute is missing; entries are split on commas and not
	 * trimmed.
	 */
	public String[] getAssociatedOptionsId() {
		String ids =  getConfigurationElement().getAttribute("optionId");
		if (ids == null)
			return new String[0];
		
		return ids.split(",");
	}
	
	/**
	 * Returns the list of associated debug build options.
	 * 
	 * @return List of associated debug build options
	 */
	public IBuildOption[] getAssociatedDebugOptions() {
		if (debugOptions == null) {
			String[] ids = getAssociatedOptionsId();
			// The list is assigned before the early returns, so getAllAssociatedOptions can always
			// add it, and an empty result is cached for later calls.
			debugOptions = new ArrayList<IBuildOption>(ids.length);
			if (ids.length == 0)
				return new IBuildOption[0];
			
			IBuildOption[] dOptions = getAllDebugOptions();
			if (dOptions.length == 0)
				return new IBuildOption[0];
			
			// Result order follows the ids in "optionId"; ids with no matching option are skipped
			// and repeated ids give repeated entries.
			for (int i = 0; i < ids.length; i++) {
				IBuildOption opt = null;
				if ((opt = findId(ids[i], dOptions)) != null)
					debugOptions.add(opt);
			}
		}
		
		return debugOptions.toArray(new IBuildOption[debugOptions.size()]);
	}
	
	/**
	 * Returns the list of associated release build options.
	 * 
	 * @return List of associated release build options
	 */
	public IBuildOption[] getAssociatedReleaseOptions() {
		// Same caching rule as the debug list, applied to the "Release" configuration.
		if (releaseOptions == null) {
			String[] ids = getAssociatedOptionsId();
			releaseOptions = new ArrayList<IBuildOption>(ids.length);
			if (ids.length == 0)
				return new IBuildOption[0];
			
			IBuildOption[] rOptions = getAllReleaseOptions();		
			if (rOptions.length == 0)
				return new IBuildOption[0];
			
			for (int i = 0; i < ids.length; i++) {
				IBuildOption opt = null;
				if ((opt = findId(ids[i], rOptions)) != null)
					releaseOptions.add(opt);
			}
		}
		
		return releaseOptions.toArray(new IBuildOption[releaseOptions.size()]);
	}
	
	/**
	 * Returns the list of all associated build options (debug and release).
	 * 
	 * @return List of all associated build options 
	 */
	public IBuildOption[] getAllAssociatedOptions() {
		getAssociatedDebugOptions();
		getAssociatedReleaseOptions();
		List<IBuildOption> options = new ArrayList<IBuildOption>();
		// Debug options come first, then Release options.
		options.addAll(debugOptions);
		options.addAll(releaseOptions);
		
		return options.toArray(new IBuildOption[options.size()]);
	}
	
	/**
	 * Returns the build option associated to the given id.
	 * 
	 * @param id Build option id
	 * @param options Options array to search from
	 * @return Build option associated with the given id
	 */
	public IBuildOption findId(String id, IBuildOption[] options) {
		// The first option whose id matches exactly wins; null when none matches.
		for (int i = 0; i < options.length; i++)
			if (options[i].getId().equals(id))
				return options[i];
		
		return null;
	}
	
	/**
	 * Returns the debug configuration build options.
	 * 
	 * @return Debug build options
	 */
	public IBuildOption[] getAllDebugOptions() {
		if (sample != null) {
			IConfigurationProject[] configs = sample.getConfigurations();
			for (int i = 0; i < configs.length; i++) {
				// The name match is case sensitive and the first "Debug" configuration found is
				// used.
				if (configs[i].getName().equals("Debug")) //$NON-NLS-1$
					return configs[i].getOptions();
			}
		}
				
		return new IBuildOption[0];
	}
	
	/**
	 * Returns the release configuration build options.
	 * 
	 * @return Release build options
	 */
	public IBuildOption[] getAllReleaseOptions() {
		if (sample != null) {
			IConfigurationProject[] configs = sample.getConfigurations();
			
			for (int i = 0; i < configs.length; i++) {
				if (configs[i].getName().equals("Release")) //$NON-NLS-1$
					return configs[i].getOptions();
			}
		}
		
		return new IBuildOption[0];
	}
	
	/**
	 * Returns all the build options (release and debug).
	 * 
	 * @return All build options (release and debug)
	 */
	public IBuildOption[] getAllOptions() {
		ArrayList<IBuildOption> optList = new ArrayList<IBuildOption>();
		if (sample != null) {
			IConfigurationProject[] configs = sample.getConfigurations();
			
			for (int i = 0; i < configs.length; i++) {
				
				IBuildOption[] opts = configs[i].getOptions();
				for (int j = 0; j < opts.length; j++) {
					optList.add(opts[j]);
				}
			}
		}
		
		return optList.toArray(new IBuildOption[optList.size()]);
	}	
}
