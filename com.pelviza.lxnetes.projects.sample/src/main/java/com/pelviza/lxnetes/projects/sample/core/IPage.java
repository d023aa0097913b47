/*
 * A page of settings for a sample project: id, label, description, and its general, debug and
 * release controls.
 */
package com.pelviza.lxnetes.projects.sample.core;

public interface IPage {

	public String getId();


	public String getLabel();


	public String getDescription();


	public boolean isOnlyOneSection();


	public IPageControl[] getControls();


	public IPageControl[] getDebugControls();


	public IPageControl[] getReleaseControls();

}
