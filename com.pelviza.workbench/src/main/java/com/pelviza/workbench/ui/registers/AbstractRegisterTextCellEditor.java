package com.pelviza.workbench.ui.registers;

import com.pelviza.workbench.core.registers.configuration.Register;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Text editor of a register's value in the register table. Subclasses reach the target: the table
 * connects, writes the edited value, reads it back and disconnects through them.
 */
public abstract class AbstractRegisterTextCellEditor extends TextCellEditor {

	public AbstractRegisterTextCellEditor(Composite parent) {
		super(parent);
	}

	/**
	 * Keeps the message as the editor's error and shows it; runs in the UI thread, where the
	 * table edits values.
	 */
	protected void setError(String message) {
		setErrorMessage(message);
		MessageDialog.openError(getControl().getShell(), "Register Inspector", message); //$NON-NLS-1$
	}

	public abstract boolean connect();

	public abstract boolean disconnect();

	public abstract String getConnectionErrorMessage();

	/** @return the target's answer ("0x" and the hex digits), null when the read failed. */
	public abstract String loadRegisterValue(Register register);

	/** Writes the register's current value (Register.getRegValue) to the target. */
	public abstract boolean writeRegisterValue(Register register);
}
