/*
 * Builds the Debugger tab of a kernel launch, which holds one check box that sets the stop-at-main
 * attribute. The debugger id and the start mode come from the constructor and are rewritten on
 * every apply through setDefaults, so the dialog never changes them. initializeFrom sets the
 * button's selection, so it relies on createControl having run first.
 */
package com.pelviza.lxnetes.debug.launch.kernel;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Debugger tab of the kernel launch: the kernel debugger it was given, started in run mode (or
 * attach mode), and whether it stops at the kernel's start (init).
 */
public class LxNETESKernelDebuggerTab extends AbstractLaunchConfigurationTab {

	private final boolean attachMode;
	private final String debuggerId;
	private Button stopAtStart;

	public LxNETESKernelDebuggerTab(boolean attachMode, String debuggerId) {
		this.attachMode = attachMode;
		this.debuggerId = debuggerId;
	}

	public String getName() {
		return "Debugger"; //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		setControl(composite);
		stopAtStart = new Button(composite, SWT.CHECK);
		stopAtStart.setText("Stop on startup at init"); //$NON-NLS-1$
		// Each toggle asks the dialog to refresh, so the configuration shows as changed and can be
		// applied.
		stopAtStart.addListener(SWT.Selection, e -> updateLaunchConfigurationDialog());
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, debuggerId);
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, attachMode
				? ICDTLaunchConfigurationConstants.DEBUGGER_MODE_ATTACH : ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN);
		// This false matches the fallback that initializeFrom reads when the attribute is absent.
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, false);
	}

	public void initializeFrom(ILaunchConfiguration config) {
		try {
			stopAtStart.setSelection(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, false));
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// setDefaults also resets stop-at-main to false, so the next line must come after it; in
		// the other order the check box would never be saved.
		setDefaults(config);
		config.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, stopAtStart.getSelection());
	}
}
