/*
 * Shows an array of Interrupt rows in a bordered three-column SWT table. The constructor builds
 * the table and its columns first, then wraps the table in a TableViewer with an array content
 * provider and a label provider. Last, it attaches an LxViewerSorter with one comparator per
 * column and starts it on IRQ ascending. setInput replaces the rows, and getViewer exposes the
 * viewer to callers.
 */
package com.pelviza.lxnetes.internal.ui.interrupts;

import com.pelviza.lxnetes.internal.ui.Interrupt;
import com.pelviza.lxnetes.internal.ui.LxViewerSorter;
import com.pelviza.workbench.ui.AutoResizeTableLayout;

import java.util.Comparator;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Viewer that shows the interrupts of the target in a basic table: IRQ, number of interrupts and
 * handler, sorted by IRQ.
 */
public class TableViewerInterrupts {

	private static final String[] COLUMN_NAMES = new String[]{"IRQ", "Interrupts", "Handler"};

	private static final int[] COLUMN_WIDTHS = new int[] { 50, 100, 200 };
	private static final int[] COLUMN_WEIGHTS = new int[] { 1, 2, 4 };

	protected TableViewer tableViewer;

	private Table table;
	private TableColumn[] tableColumns;

	public TableViewerInterrupts(Composite parent) {
		// This grid layout data only takes effect if the parent's own parent uses a GridLayout.
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createTable(parent);
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new InterruptsLabelProvider());

		// This call must come after createTable and the viewer assignment, because the sorter
		// reads both tableColumns and tableViewer.
		createTableSorter();
	}

	private void createTableSorter() {
		// IRQs are numbers, except the architecture's named rows (NMI, LOC, ...), which sort by name
		// after them.
		Comparator<Interrupt> byIRQ = new Comparator<Interrupt>() {
			public int compare(Interrupt o1, Interrupt o2) {
				return compareNumbers(o1.getIRQ(), o2.getIRQ());
			}
		};

		Comparator<Interrupt> byNumber = new Comparator<Interrupt>() {
			public int compare(Interrupt o1, Interrupt o2) {
				return compareNumbers(o1.getNumIRQ(), o2.getNumIRQ());
			}
		};

		Comparator<Interrupt> byHandler = new Comparator<Interrupt>() {
			public int compare(Interrupt o1, Interrupt o2) {
				return o1.getHandler().compareTo(o2.getHandler());
			}
		};

		LxViewerSorter sorter = new LxViewerSorter(tableViewer, tableColumns,
				new Comparator[]{byIRQ, byNumber, byHandler});
		// Selects column 0 ascending and marks its header before the sorter is installed, so the
		// first render is already in IRQ order.
		sorter.defColumnSorter(0);

		tableViewer.setSorter(sorter);
	}

	/**
	 * Strings made only of digits compare by value, so "9" comes before "10". A digit string comes
	 * before any other string. Two non-numeric strings compare lexicographically. For example,
	 * "10", "NMI", "9" sorts to 9, 10, NMI.
	 */
	private static int compareNumbers(String s1, String s2) {
		boolean number1 = s1.matches("\\d+"); //$NON-NLS-1$
		boolean number2 = s2.matches("\\d+"); //$NON-NLS-1$
		if (number1 && number2)
			return Long.compare(Long.parseLong(s1), Long.parseLong(s2));
		if (number1 != number2)
			return number1 ? -1 : 1;
		return s1.compareTo(s2);
	}

	private void createTable(Composite parent) {
		table = new Table(parent, SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(table);

		// One column per name; COLUMN_WEIGHTS and COLUMN_WIDTHS are read at the same index, so
		// they need at least as many entries.
		tableColumns = new TableColumn[COLUMN_NAMES.length];
		for (int i = 0; i < COLUMN_NAMES.length; i++) {
			tableColumns[i] = new TableColumn(table, SWT.LEFT);
			tableColumns[i].setText(COLUMN_NAMES[i]);
			// Arguments are weight, minimum width and resizable: column space splits 1:2:4, and no
			// column shrinks below 50, 100 or 200 pixels.
			tableLayout.addColumnData(new ColumnWeightData(COLUMN_WEIGHTS[i], COLUMN_WIDTHS[i], true));
		}
	}

	public void setInput(Interrupt[] interrupts) {
		tableViewer.setInput(interrupts);
	}

	public TableViewer getViewer() {
		return tableViewer;
	}

	/**
	 * Texts of an interrupt's columns.
	 */
	private static class InterruptsLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			Interrupt interrupt = (Interrupt) element;
			// Cases follow the COLUMN_NAMES order, and any index above 1 gives the handler.
			switch (columnIndex) {
			case 0:
				return interrupt.getIRQ();
			case 1:
				return interrupt.getNumIRQ();
			default:
				return interrupt.getHandler();
			}
		}
	}
}
