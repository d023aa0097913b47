package com.pelviza.lxnetes.internal.ui;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IMemento;

/**
 * Sorter of a table viewer by its columns: a click on a column's header sorts the rows by that
 * column's comparator, a second click on the same column reverses the order. Columns without a
 * comparator do not sort. Rows of a lower category (see {@link #category(Object)}) always come
 * first, whatever the order.
 */
public class LxViewerSorter extends ViewerSorter {

	private static final String TAG_SORTER = "sorter"; //$NON-NLS-1$
	private static final String TAG_COLUMN = "column"; //$NON-NLS-1$
	private static final String TAG_DESCENDING = "descending"; //$NON-NLS-1$

	private final TableViewer viewer;
	private final TableColumn[] columns;
	private final Comparator[] comparators;
	private int column;
	private boolean descending;

	/**
	 * @param viewer The viewer to sort.
	 * @param columns The viewer's columns.
	 * @param comparators The comparators of the first columns, in column order.
	 */
	public LxViewerSorter(TableViewer viewer, TableColumn[] columns, Comparator[] comparators) {
		this.viewer = viewer;
		this.columns = columns;
		this.comparators = comparators;
		for (int i = 0; i < comparators.length; i++) {
			final int index = i;
			columns[i].addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					descending = index == column && !descending;
					column = index;
					showSortColumn();
					LxViewerSorter.this.viewer.refresh();
				}
			});
		}
	}

	/**
	 * Sorts by the given column, in ascending order.
	 * 
	 * @param column Index of the column.
	 */
	public void defColumnSorter(int column) {
		this.column = column;
		descending = false;
		showSortColumn();
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		int category = category(e1) - category(e2);
		if (category != 0)
			return category;
		int result = comparators[column].compare(e1, e2);
		return descending ? -result : result;
	}

	/**
	 * Restores the sort column and order saved by {@link #saveSate(IMemento)}.
	 */
	public void init(IMemento memento) {
		IMemento mem = memento.getChild(TAG_SORTER);
		if (mem == null)
			return;
		Integer saved = mem.getInteger(TAG_COLUMN);
		if (saved != null && saved.intValue() < comparators.length)
			column = saved.intValue();
		descending = Boolean.parseBoolean(mem.getString(TAG_DESCENDING));
		showSortColumn();
	}

	/**
	 * Saves the sort column and order.
	 */
	public void saveSate(IMemento memento) {
		IMemento mem = memento.createChild(TAG_SORTER);
		mem.putInteger(TAG_COLUMN, column);
		mem.putString(TAG_DESCENDING, Boolean.toString(descending));
	}

	private void showSortColumn() {
		viewer.getTable().setSortColumn(columns[column]);
		viewer.getTable().setSortDirection(descending ? SWT.DOWN : SWT.UP);
	}
}
