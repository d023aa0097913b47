/*
 * Stand-in for CDT (org.eclipse.cdt.launch), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.launch.ui;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * The Arguments tab of C/C++ launches: the program's arguments, as one command line (the launch
 * delegate substitutes string variables and splits it).
 */
public class CArgumentsTab extends AbstractLaunchConfigurationTab {

	private Text argumentsText;

	public String getName() {
		return "Arguments"; //$NON-NLS-1$
	}

	/**
	 * Only the arguments field is built here, whereas CDT's own Arguments tab also holds a working
	 * directory block; this stub's tab never reads or writes the working directory.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		setControl(composite);
		Group group = new Group(composite, SWT.NONE);
		group.setText("Program arguments:"); //$NON-NLS-1$
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		argumentsText = new Text(group, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		argumentsText.setLayoutData(new GridData(GridData.FILL_BOTH));
		argumentsText.addModifyListener(e -> updateLaunchConfigurationDialog());
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, (String) null);
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			argumentsText.setText(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, "")); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		String arguments = argumentsText.getText().trim();
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, arguments.length() > 0 ? arguments : null);
	}
}
