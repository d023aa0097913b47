package com.pelviza.lxnetes.projects.sample.internal.core;

import com.pelviza.lxnetes.projects.sample.core.IBuildOption;
import com.pelviza.lxnetes.projects.sample.core.IConfigurationProject;
import com.pelviza.lxnetes.projects.sample.core.IToolOption;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Configuration project read from a configuration element. Its option and tool lists are built
 * from the element's children on first request and then cached.
 */
public class ConfigurationProject extends PlatformObject implements IConfigurationProject {

	/**
	 * An element that records the information about this IConfigurationProject
	 */
	private IConfigurationElement fElement;
	private List<IBuildOption> options = null;
	private List<IToolOption> tools = null;
	
	/**
	 * Constructor
	 * <p/>
	 * 
	 * @param element An element that records the information about this IConfigurationProject
	 */
	protected ConfigurationProject(IConfigurationElement element) {
		setConfigurationElement(element);
	}
	
	/**
	 * Set this configuration element provided by the configuration file
	 * <p/>
	 * 
	 * @param element An element that records the information about this IConfigurationProject
	 */
	private void setConfigurationElement(IConfigurationElement element) {
		fElement = element;
	}

	/**
	 * Get the configuration element of this configuration project
	 * <p/>
	 * 
	 * @return element, the configuration element of this configuration project
	 */
	protected IConfigurationElement getConfigurationElement() {
		return fElement;
	}
	
	/**
	 * Get the name of this configuration
	 * <p/>
	 * 
	 * @return name, The name of this configuration
	 */
	public String getName(){
		// This is the element's tag name, not an attribute value.
		return getConfigurationElement().getName();
	}
	
	/**
	 * Get the build options of this configuration
	 * <p/>
	 * 
	 * @return List of IBuildOptions, The build options defined for this configuration
	 */
	public IBuildOption[] getOptions(){
		// Built only once, so later changes to the element's children are not picked up.
		if(options == null)
			initializeBuildOptions();
		
		// Returns a new array on each call, so callers cannot alter the cached list through it.
		return options.toArray(new IBuildOption[options.size()]);
		
	}
	
	/**
	 * Get the tools of this configuration
	 * <p/>
	 * 
	 * @return List of IToolOption, The tools defined for this configuration
	 */
	public IToolOption[] getTools() {
		if(tools == null)
			initializeTools();
		
		return tools.toArray(new IToolOption[tools.size()]);
		
	}
	
	/**
	 * Get the build option defined by the optionId
	 * <p/>
	 * 
	 * @param The optionId
	 * 
	 * @return IBuildOptions, The IBuildOptions defined by the optionId
	 */
	public IBuildOption getOption(String optionId){
		// Linear search. The first option with a matching id wins when ids repeat, and null is
		// returned when none match.
		IBuildOption[] opts = getOptions();
		for(int i=0; i < opts.length; i++){
			if(opts[i].getId().equals(optionId))
				return opts[i];
		}
		return null;
	}
	
	/**
	 * Get the tool defined by the toolId
	 * <p/>
	 * 
	 * @param The tool
	 * 
	 * @return IToolOption, The IToolOption defined by the toolId
	 */
	public IToolOption getTool(String toolId){
		IToolOption[] tools = getTools();
		for(int i=0; i < tools.length; i++){
			if(tools[i].getToolId().equals(toolId))
				return tools[i];
		}
		return null;
	}

	
	/**
	 * Get all the BuildOptions defined in the Configuration Project
	 * <p/>
	 */
	private void initializeBuildOptions(){
		// Only direct children named "option" are read; when there are none, the list is empty.
		IConfigurationElement[] optionElements = fElement.getChildren("option");
		options = new ArrayList<IBuildOption>(optionElements.length);
		for(int i=0; i< optionElements.length; i++){
			IConfigurationElement op = optionElements[i];
			BuildOption option = new BuildOption(op);		
			options.add(option);
		}
		
	}

	/**
	 * Get all the Tools defined in the Configuration Project
	 * <p/>
	 */
	private void initializeTools(){
		IConfigurationElement[] toolElements = fElement.getChildren("tool");
		tools = new ArrayList<IToolOption>(toolElements.length);
		for(int i=0; i< toolElements.length; i++){
			IConfigurationElement t = toolElements[i];
			ToolOption tool = new ToolOption(t);		
			tools.add(tool);
		}		
	}
}
