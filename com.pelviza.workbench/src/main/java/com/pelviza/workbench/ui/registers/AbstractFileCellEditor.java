package com.pelviza.workbench.ui.registers;

import com.pelviza.workbench.core.registers.configuration.Register;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Editor of the register table's bit fields column: its button opens the details dialog of the
 * selected register, then the table shows the value the dialog left in the register.
 */
public abstract class AbstractFileCellEditor extends DialogCellEditor {

	private final AbstractTableViewerRegisters tableViewer;

	public AbstractFileCellEditor(Composite parent, AbstractTableViewerRegisters tableViewer) {
		super(parent);
		this.tableViewer = tableViewer;
	}

	/** The register is not replaced, so no value goes back to the table's cell modifier. */
	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		Register register = (Register) tableViewer.getTableViewer().getStructuredSelection().getFirstElement();
		if (register != null) {
			showDetailsDialog(register);
			tableViewer.getTableViewer().refresh(register);
		}
		return null;
	}

	/** @return the dialog's return code. */
	public abstract int showDetailsDialog(Register reg);
}
