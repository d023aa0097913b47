/*
 * One choice of an enumerated control: name, value and default flag.
 */
package com.pelviza.lxnetes.projects.sample.core;

public interface IEnumeratedValue {
	
	public String getName();
	
	public String getValue();
	
	public boolean isDefaultValue();

}
