/*
 * Sizes a table's columns to fit its client width each time the table is resized. The constructor
 * installs this layout on the table and adds a resize listener. Each column's layout data is
 * recorded in the order added. On resize, pixel columns get their fixed width, and the width left
 * over is split among weighted columns by weight, never below a column's minimum.
 */
package com.pelviza.workbench.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Table layout that attaches itself to the table it is given and, whenever the table is resized,
 * spreads the table's client width over its columns by their weights (never below a column's
 * minimum width).
 */
public class AutoResizeTableLayout extends TableLayout {

	private final Table table;

	private final List<ColumnLayoutData> columns = new ArrayList<ColumnLayoutData>();

	public AutoResizeTableLayout(Table table) {
		this.table = table;
		table.setLayout(this);
		table.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				resizeColumns();
			}
		});
	}

	@Override
	public void addColumnData(ColumnLayoutData data) {
		columns.add(data);
		super.addColumnData(data);
	}

	private void resizeColumns() {
		TableColumn[] tableColumns = table.getColumns();
		// Entry i sizes table column i; extra data or extra columns are left alone.
		int count = Math.min(tableColumns.length, columns.size());
		int width = table.getClientArea().width;
		int totalWeight = 0;
		for (int i = 0; i < count; i++) {
			ColumnLayoutData data = columns.get(i);
			if (data instanceof ColumnPixelData)
				width -= ((ColumnPixelData) data).width;
			else
				totalWeight += ((ColumnWeightData) data).weight;
		}
		// When pixel columns use up all the width, no column is resized.
		if (width <= 0 || count == 0)
			return;
		for (int i = 0; i < count; i++) {
			ColumnLayoutData data = columns.get(i);
			if (data instanceof ColumnPixelData) {
				tableColumns[i].setWidth(((ColumnPixelData) data).width);
			} else {
				ColumnWeightData weightData = (ColumnWeightData) data;
				// With 300 pixels left and weights 1 and 2, the columns get 100 and 200; when
				// every weight is 0, each gets the width divided by count.
				int columnWidth = totalWeight == 0 ? width / count : width * weightData.weight / totalWeight;
				tableColumns[i].setWidth(Math.max(weightData.minimumWidth, columnWidth));
			}
		}
	}
}
