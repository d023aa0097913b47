/*
 * One named build configuration of a sample project, exposing its build and tool options, each
 * also retrievable by name.
 */
package com.pelviza.lxnetes.projects.sample.core;

import org.eclipse.core.runtime.IAdaptable;

public interface IConfigurationProject extends IAdaptable {

	public String getName();

	public IBuildOption[] getOptions();

	public IToolOption[] getTools();

	public IBuildOption getOption(String optName);

	public IToolOption getTool(String toolToName);

}
