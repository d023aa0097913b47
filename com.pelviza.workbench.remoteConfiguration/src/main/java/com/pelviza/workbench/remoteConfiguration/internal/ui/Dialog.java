package com.pelviza.workbench.remoteConfiguration.internal.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * Dialog helpers of the remote configuration tabs.
 */
public class Dialog {

	/** Sets the dialog font on the composite and its children. */
	public static void applyDialogFont(Composite composite) {
		org.eclipse.jface.dialogs.Dialog.applyDialogFont(composite);
	}
}
