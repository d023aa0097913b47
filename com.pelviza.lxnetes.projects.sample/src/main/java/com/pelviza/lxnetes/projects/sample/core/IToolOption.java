/*
 * Pairs a tool id with its command and its owning configuration.
 */
package com.pelviza.lxnetes.projects.sample.core;

import org.eclipse.core.runtime.IAdaptable;

public interface IToolOption extends IAdaptable {

	public String getToolId();
	
	public String getCommand();
	
	public IConfigurationProject getType();
	
}
