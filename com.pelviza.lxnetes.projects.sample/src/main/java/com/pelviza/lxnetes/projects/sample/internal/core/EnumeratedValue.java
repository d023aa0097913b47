package com.pelviza.lxnetes.projects.sample.internal.core;

import com.pelviza.lxnetes.projects.sample.core.IEnumeratedValue;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Built either from a configuration element or from explicit values. When an element is present,
 * its attributes are used and the fields are ignored.
 */
public class EnumeratedValue extends PlatformObject implements IEnumeratedValue {

	/**
	 * An element that records the information about this IEnumeratedValue
	 */
	private IConfigurationElement fElement;
	
	private String name; 
	private String value; 
	private boolean isDefault;	

	
	/**
	 * Constructor
	 * <p/>
	 * 
	 * @param element An element that records the information about this IEnumeratedValue
	 */
	protected EnumeratedValue(IConfigurationElement element) {
		setConfigurationElement(element);
	}
	
	/**
	 * Constructor
	 * <p/>
	 * 
	 * @param name, the name 
	 * @param value, the value
	 * @param isDefault, If this is the default value
	 * 
	 */
	protected EnumeratedValue(String name, String value, boolean isDefault) {
		this.name= name;
		this.value = value;
		this.isDefault = isDefault;
		// A null element selects the field-based getters.
		fElement = null;
	}
	
	/**
	 * Set this configuration element provided by the configuration file
	 * <p/>
	 * 
	 * @param element An element that records the information about this IEnumeratedValue
	 */
	private void setConfigurationElement(IConfigurationElement element) {
		fElement = element;
	}

	/**
	 * Get the configuration element of this IEnumeratedValue
	 * <p/>
	 * 
	 * @return element, the configuration element of this enumerated value
	 */
	protected IConfigurationElement getConfigurationElement() {
		return fElement;
	}
	
	/**
	 * Returns the name of this IEnumeratedValue
	 * <p/>
	 * 
	 * @return the name of this IEnumeratedValue
	 */
	public String getName(){
		if(fElement != null)
			return getConfigurationElement().getAttribute("name");
		return this.name;		
	}

	/**
	 * Returns the value of this IEnumeratedValue
	 * <p/>
	 * 
	 * @return the value of this IEnumeratedValue
	 */
	public String getValue(){
		if(fElement != null)
			return getConfigurationElement().getAttribute("value");
		return this.value;			
	}

	/**
	 * Is this enumerated value the default value ?
	 * <p/>
	 * 
	 * @return true if this is the default value
	 */
	public boolean isDefaultValue(){
		if(fElement != null){
			String v = getConfigurationElement().getAttribute("isDefault");
			// A missing isDefault attribute gives false; only "true", ignoring case, gives true.
			return Boolean.valueOf(v);
		}
		return this.isDefault;	
	}

}
