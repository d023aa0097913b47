/*
 * Builds a JFace table viewer over a new SWT table whose columns come from parallel name and width
 * arrays. The viewer takes an array or collection as input. For each cell it asks the caller's
 * function for the text, passing the element and column number. `create` sets up the table,
 * columns, content provider and label provider in that order. The nested label provider only
 * forwards to the function and never supplies images.
 */
package com.pelviza.workbench.ui;

import java.util.function.BiFunction;

import org.eclipse.jface.viewers.ArrayContentProvider;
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
 * The plain tables of the register and flash tools: bordered, with header and lines, filling
 * their grid cell, showing an array with the text <code>columnText</code> gives for each element
 * and column number.
 */
public class TableViewers {

	public static TableViewer create(Composite parent, int style, String[] columnNames, int[] columnWidths,
			final BiFunction<Object, Integer, String> columnText) {
		// The caller's style is combined with border, full-row selection and both scroll bars, so
		// these are always on.
		Table table = new Table(parent, style | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// `columnWidths` needs at least as many entries as `columnNames`. A shorter array throws
		// `ArrayIndexOutOfBoundsException`.
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columnNames[i]);
			column.setWidth(columnWidths[i]);
		}
		TableViewer viewer = new TableViewer(table);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new TableLabelProvider(columnText));
		return viewer;
	}

	private static class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		private final BiFunction<Object, Integer, String> columnText;

		TableLabelProvider(BiFunction<Object, Integer, String> columnText) {
			this.columnText = columnText;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// The column index is boxed to `Integer` for the function.
			return columnText.apply(element, columnIndex);
		}
	}
}
