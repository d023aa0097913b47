/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The makefile generator of managed projects (a builder's <code>buildfileGenerator</code>). CDT's
 * own makefile writing is not rebuilt: this keeps the rules and dependency lines written so far,
 * the echo texts, and a tool's inputs and outputs from its definition, for the rule that
 * {@link #addRuleForTool} writes.
 */
public class GnuMakefileGenerator {

	protected static final String NEWLINE = "\n"; //$NON-NLS-1$
	protected static final String ECHO_BLANK_LINE = "echo ' '" + NEWLINE; //$NON-NLS-1$
	protected static final String MESSAGE_START_BUILD = "Building target:"; //$NON-NLS-1$
	protected static final String MESSAGE_FINISH_BUILD = "Finished building target:"; //$NON-NLS-1$
	protected static final String MESSAGE_FINISH_FILE = "Finished building:"; //$NON-NLS-1$

	private final List<String> ruleList = new ArrayList<String>();
	private final List<String> depLineList = new ArrayList<String>();

	/** Writes the rule of a tool into the buffer; a subclass writes it, this stand-in writes none. */
	protected boolean addRuleForTool(ITool tool, StringBuffer buffer, boolean bTargetTool, String targetName, String targetExt,
			List outputVarsAdditionsList, Vector managedProjectOutputs, boolean bEmitPostBuildStepCall) {
		return false;
	}

	protected List<String> getRuleList() {
		return ruleList;
	}

	protected List<String> getDepLineList() {
		return depLineList;
	}

	/** A makefile line echoing the text, single quotes kept. */
	protected static String escapedEcho(String string) {
		return "echo '" + string.replace("'", "'\"'\"'") + "'" + NEWLINE; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * A tool's inputs and outputs from its definition: each <code>inputType</code>'s buildVariable as
	 * an input and dependency <code>$(VAR)</code>; the <code>outputNames</code> (comma-separated) of
	 * the first <code>outputType</code> as primary outputs, of the others as secondary outputs, and
	 * their buildVariable as output variables. False for a tool with no definition.
	 */
	protected boolean getToolInputsOutputs(ITool tool, Vector<String> inputs, Vector<String> dependencies, Vector<String> outputs,
			Vector<String> enumeratedPrimaryOutputs, Vector<String> enumeratedSecondaryOutputs, Vector<String> outputVariables,
			Vector<String> additionalTargets, boolean bTargetTool, Vector managedProjectOutputs) {
		if (!(tool instanceof Tool))
			return false;
		IConfigurationElement element = ((Tool) tool).getElement();
		for (IConfigurationElement input : element.getChildren("inputType")) { //$NON-NLS-1$
			String variable = "$(" + input.getAttribute("buildVariable") + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			inputs.add(variable);
			dependencies.add(variable);
		}
		IConfigurationElement[] outputTypes = element.getChildren("outputType"); //$NON-NLS-1$
		for (int i = 0; i < outputTypes.length; i++) {
			for (String name : outputTypes[i].getAttribute("outputNames").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
				outputs.add(name);
				(i == 0 ? enumeratedPrimaryOutputs : enumeratedSecondaryOutputs).add(name);
			}
			if (outputTypes[i].getAttribute("buildVariable") != null) //$NON-NLS-1$
				outputVariables.add(outputTypes[i].getAttribute("buildVariable")); //$NON-NLS-1$
		}
		return true;
	}
}
