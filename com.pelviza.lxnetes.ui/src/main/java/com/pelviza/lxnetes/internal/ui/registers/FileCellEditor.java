/*
 * Cell editor for register table rows that opens a bit-field details dialog for a register, titled
 * with its mnemonic, name and parent group name, and returns the dialog's open result.
 */
package com.pelviza.lxnetes.internal.ui.registers;

import com.pelviza.lxnetes.ui.dialogs.RegisterDetailsDialog;
import com.pelviza.workbench.core.registers.configuration.Register;
import com.pelviza.workbench.core.registers.configuration.RegisterGroup;
import com.pelviza.workbench.ui.registers.AbstractFileCellEditor;
import com.pelviza.workbench.ui.registers.AbstractTableViewerRegisters;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class FileCellEditor extends AbstractFileCellEditor {

	public FileCellEditor(Composite parent, AbstractTableViewerRegisters tableViewer) {
		super(parent, tableViewer);
	}

	@Override
	public int showDetailsDialog(Register reg) {
		// A fresh shell parents the dialog and is disposed in the finally block whether open
		// returns or throws.
		Shell shell = new Shell();
		try {
			RegisterDetailsDialog detailsDialog = new RegisterDetailsDialog(shell, "Register bit fields", reg.getMnemonic() + " - " + reg.getName(), ((RegisterGroup) reg.getParent()).getName(), 0, reg);
			// Height grows by 97 per unit of register length on a base of 200, so length 4 gives
			// 588.
			detailsDialog.setSize(RegisterDetailsDialog.WIDTH, RegisterDetailsDialog.HEIGHT, 835, 200+97*reg.getLength());
			return detailsDialog.open();
		} finally {
			shell.dispose();
		}
	}
}
