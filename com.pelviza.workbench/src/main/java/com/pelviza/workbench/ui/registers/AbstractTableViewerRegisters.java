package com.pelviza.workbench.ui.registers;

import com.pelviza.workbench.core.registers.configuration.Register;
import com.pelviza.workbench.ui.Dialog;
import com.pelviza.workbench.ui.TableViewers;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IMemento;

/**
 * Table of the registers of one register group: mnemonic, name, address, value (edited in hex
 * and written to the target) and the bit fields column, whose editor opens the details dialog,
 * as a double click on a row does. The column widths are kept in the view's memento.
 */
public abstract class AbstractTableViewerRegisters {

	/** Column names, also the column properties of the cell modifier. */
	private static final String[] COLUMN_NAMES = { "Mnemonic", "Name", "Address", "Value", "Bit Fields" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final int[] COLUMN_WIDTHS = { 100, 250, 100, 100, 80 };
	private static final int VALUE_COLUMN = 3;
	private static final int BIT_FIELDS_COLUMN = 4;
	private static final String WIDTH_KEY = "width"; //$NON-NLS-1$

	private final TableViewer tableViewer;
	private final AbstractRegisterTextCellEditor textEditor;

	public AbstractTableViewerRegisters(Composite parent, int mode, IMemento memento) {
		int[] widths = COLUMN_WIDTHS.clone();
		for (int i = 0; i < widths.length; i++) {
			Integer width = memento == null ? null : memento.getInteger(WIDTH_KEY + i);
			if (width != null)
				widths[i] = width.intValue();
		}
		tableViewer = TableViewers.create(parent, mode | SWT.SINGLE, COLUMN_NAMES, widths,
				AbstractTableViewerRegisters::getColumnText);
		Table table = tableViewer.getTable();
		tableViewer.setColumnProperties(COLUMN_NAMES);
		textEditor = createRegisterTextCellEditor(table);
		CellEditor[] editors = new CellEditor[COLUMN_NAMES.length];
		editors[VALUE_COLUMN] = textEditor;
		editors[BIT_FIELDS_COLUMN] = getFileCellEditor(table, this);
		tableViewer.setCellEditors(editors);
		tableViewer.setCellModifier(new ValueModifier());
		tableViewer.addDoubleClickListener(event -> {
			Register register = (Register) tableViewer.getStructuredSelection().getFirstElement();
			if (register != null) {
				showDetailsDialog(Dialog.screenSize.width, Dialog.screenSize.height, register);
				tableViewer.refresh(register);
			}
		});
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/** Keeps the column widths for the next time the view opens. */
	public void saveState(IMemento memento) {
		TableColumn[] columns = tableViewer.getTable().getColumns();
		for (int i = 0; i < columns.length; i++)
			memento.putInteger(WIDTH_KEY + i, columns[i].getWidth());
	}

	public abstract AbstractRegisterTextCellEditor createRegisterTextCellEditor(Table table);

	public abstract CellEditor getFileCellEditor(Table table, AbstractTableViewerRegisters registerTableViewer);

	/**
	 * Opens the bit fields of the register, sized from the given screen width and height.
	 *
	 * @return the dialog's return code.
	 */
	public abstract int showDetailsDialog(int width, int height, Register reg);

	private static String getColumnText(Object element, int columnIndex) {
		Register register = (Register) element;
		switch (columnIndex) {
		case 0:
			return register.getMnemonic();
		case 1:
			return register.getName();
		case 2:
			return "0x" + register.getAddress(); //$NON-NLS-1$
		case VALUE_COLUMN:
			return register.getRegValue();
		default:
			return "..."; //$NON-NLS-1$
		}
	}

	/**
	 * An edited value is padded with zeros to the register's width, written to the target and
	 * read back, so the table shows what the target holds; a failed write keeps the old value.
	 */
	private class ValueModifier implements ICellModifier {

		public boolean canModify(Object element, String property) {
			return COLUMN_NAMES[VALUE_COLUMN].equals(property) || COLUMN_NAMES[BIT_FIELDS_COLUMN].equals(property);
		}

		public Object getValue(Object element, String property) {
			return ((Register) element).getRegValue();
		}

		public void modify(Object element, String property, Object value) {
			Register register = (Register) ((TableItem) element).getData();
			String text = (String) value;
			if (!COLUMN_NAMES[VALUE_COLUMN].equals(property) || text == null || text.length() == 0
					|| text.equals(register.getRegValue()) || !textEditor.connect())
				return;
			String old = register.getRegValue();
			while (text.length() < register.getLength() * 2)
				text = "0" + text; //$NON-NLS-1$
			register.setRegValue(text);
			String answer = null;
			if (textEditor.writeRegisterValue(register))
				answer = textEditor.loadRegisterValue(register);
			if (answer != null) {
				String read = answer.trim();
				if (read.startsWith("0x") || read.startsWith("0X")) //$NON-NLS-1$ //$NON-NLS-2$
					read = read.substring(2);
				register.setRegValue(read);
			} else {
				register.setRegValue(old);
				textEditor.setError("Error writing register " + register.getMnemonic() + ": " //$NON-NLS-1$ //$NON-NLS-2$
						+ textEditor.getConnectionErrorMessage());
			}
			textEditor.disconnect();
			tableViewer.refresh(register);
		}
	}
}
