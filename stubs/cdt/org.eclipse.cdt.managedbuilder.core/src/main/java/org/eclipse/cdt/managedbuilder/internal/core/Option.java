/*
 * Stand-in for CDT (org.eclipse.cdt.managedbuilder.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A tool option (element <code>option</code>: id, name, valueType, command, defaultValue;
 * <code>enumeratedOptionValue</code> children with id and command). valueType
 * <code>string</code> gives command and value, <code>boolean</code> the command when true,
 * <code>enumerated</code> the command of the chosen value, the list types command and value for
 * each value.
 */
public class Option implements IOption {

	private final IConfigurationElement element;
	private Object value;

	Option(IConfigurationElement element) {
		this.element = element;
	}

	Option(Option option) {
		this.element = option.element;
		this.value = option.value;
	}

	public String getId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public String getName() {
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	public void setValue(Object value) {
		this.value = value;
	}

	void addFlags(List<String> flags) {
		String command = element.getAttribute("command"); //$NON-NLS-1$
		command = command != null ? command : ""; //$NON-NLS-1$
		String type = element.getAttribute("valueType"); //$NON-NLS-1$
		Object v = value != null ? value : element.getAttribute("defaultValue"); //$NON-NLS-1$
		if (v == null)
			return;
		if (type.equals("boolean")) { //$NON-NLS-1$
			if (Boolean.valueOf(v.toString()) && command.length() > 0)
				flags.add(command);
		} else if (type.equals("enumerated")) { //$NON-NLS-1$
			for (IConfigurationElement e : element.getChildren("enumeratedOptionValue")) //$NON-NLS-1$
				if (e.getAttribute("id").equals(v) && e.getAttribute("command") != null) //$NON-NLS-1$ //$NON-NLS-2$
					flags.add(e.getAttribute("command")); //$NON-NLS-1$
		} else if (type.equals("string")) { //$NON-NLS-1$
			if (v.toString().length() > 0)
				flags.add(command + v);
		} else {
			for (String s : v instanceof String[] ? (String[]) v : v.toString().split(",")) //$NON-NLS-1$
				if (s.length() > 0)
					flags.add(command + s);
		}
	}
}
