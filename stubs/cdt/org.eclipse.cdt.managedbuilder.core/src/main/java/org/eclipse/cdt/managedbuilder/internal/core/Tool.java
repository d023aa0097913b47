/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;

/**
 * A tool of a configuration (element <code>tool</code>: id, name, command, outputFlag,
 * announcement, commandLinePattern; <code>option</code>, <code>inputType</code> and
 * <code>outputType</code> children). Its flags are those of its options, in their order.
 */
public class Tool implements ITool {

	private static final String DEFAULT_PATTERN = "${COMMAND} ${FLAGS} ${OUTPUT_FLAG} ${OUTPUT_PREFIX}${OUTPUT} ${INPUTS}"; //$NON-NLS-1$

	private final Configuration parent;
	private final IConfigurationElement element;
	private final List<Option> options = new ArrayList<Option>();
	private String command;

	Tool(Configuration parent, IConfigurationElement element) {
		this.parent = parent;
		this.element = element;
		this.command = element.getAttribute("command"); //$NON-NLS-1$
		for (IConfigurationElement option : element.getChildren("option")) //$NON-NLS-1$
			options.add(new Option(option));
	}

	Tool(Configuration parent, Tool tool) {
		this.parent = parent;
		this.element = tool.element;
		this.command = tool.command;
		for (Option option : tool.options)
			options.add(new Option(option));
	}

	public IConfigurationElement getElement() {
		return element;
	}

	public String getId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public String getBaseId() {
		return getId();
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public IBuildObject getParent() {
		return parent;
	}

	public String getAnnouncement() {
		String announcement = element.getAttribute("announcement"); //$NON-NLS-1$
		return announcement != null ? announcement : "Invoking: " + getName(); //$NON-NLS-1$
	}

	public String getToolCommand() {
		return command;
	}

	public void setToolCommand(String command) {
		this.command = command;
	}

	public String getOutputFlag() {
		String flag = element.getAttribute("outputFlag"); //$NON-NLS-1$
		return flag != null ? flag : ""; //$NON-NLS-1$
	}

	public IOption getOptionById(String id) {
		for (Option option : options)
			if (option.getId().equals(id))
				return option;
		return null;
	}

	public String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) {
		List<String> flags = new ArrayList<String>();
		for (Option option : options)
			option.addFlags(flags);
		return flags.toArray(new String[flags.size()]);
	}

	public String getToolCommandFlagsString(IPath inputFileLocation, IPath outputFileLocation) {
		return String.join(" ", getToolCommandFlags(inputFileLocation, outputFileLocation)); //$NON-NLS-1$
	}

	/** Fills the command line pattern: command, flags, output flag, prefix and name, inputs. */
	public IManagedCommandLineGenerator getCommandLineGenerator() {
		return (tool, commandName, flags, outputFlag, outputPrefix, outputName, inputResources, pattern) -> {
			String line = (pattern != null ? pattern : DEFAULT_PATTERN).replace("${COMMAND}", commandName) //$NON-NLS-1$
					.replace("${FLAGS}", String.join(" ", flags)).replace("${OUTPUT_FLAG}", outputFlag) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.replace("${OUTPUT_PREFIX}", outputPrefix).replace("${OUTPUT}", outputName) //$NON-NLS-1$ //$NON-NLS-2$
					.replace("${INPUTS}", String.join(" ", inputResources)).replaceAll(" +", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return () -> line;
		};
	}

	public String getCommandLinePattern() {
		return element.getAttribute("commandLinePattern"); //$NON-NLS-1$
	}
}
