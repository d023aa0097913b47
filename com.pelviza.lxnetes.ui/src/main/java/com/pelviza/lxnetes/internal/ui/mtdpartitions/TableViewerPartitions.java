package com.pelviza.lxnetes.internal.ui.mtdpartitions;

import com.pelviza.lxnetes.internal.ui.IUpdateMessageListener;
import com.pelviza.lxnetes.internal.ui.MTDPartition;
import com.pelviza.lxnetes.internal.ui.UpdateMessageEvent;
import com.pelviza.workbench.ui.TableViewers;

import java.io.File;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Viewer that shows the flash partitions of the target in a basic table.
 * <p>
 * Partitions are marked for update with their checkbox; the image file of a partition is typed in
 * its File cell or chosen with a file dialog on a double click, which also marks it. Every change
 * fires an {@link UpdateMessageEvent}: an error while a marked partition lacks an image, or an
 * image is missing or bigger than its partition; otherwise an empty message.
 */
public class TableViewerPartitions {

	/**
	 * These names double as column properties; their positions are the column numbers, and "" is
	 * the checkbox column.
	 */
	private static final String[] COLUMN_NAMES = new String[] { "", "Partition", "Name", "Size", "File" };
	private static final int[] COLUMN_WIDTHS = new int[] { 25, 80, 120, 90, 300 };
	private static final int FILE_COLUMN = 4;

	private final ListenerList<IUpdateMessageListener> updateMessagesListeners = new ListenerList<IUpdateMessageListener>(ListenerList.IDENTITY);

	private TableViewer tableViewer;

	public TableViewerPartitions(Composite parent) {
		parent.setLayout(new GridLayout());
		tableViewer = TableViewers.create(parent, SWT.SINGLE, COLUMN_NAMES, COLUMN_WIDTHS,
				TableViewerPartitions::getColumnText);
		Table table = tableViewer.getTable();
		tableViewer.setColumnProperties(COLUMN_NAMES);
		CellEditor[] editors = new CellEditor[COLUMN_NAMES.length];
		editors[0] = new CheckboxCellEditor(table);
		editors[FILE_COLUMN] = new TextCellEditor(table);
		tableViewer.setCellEditors(editors);
		final PartitionsModifier modifier = new PartitionsModifier();
		tableViewer.setCellModifier(modifier);

		tableViewer.addDoubleClickListener(event -> {
			MTDPartition partition = (MTDPartition) tableViewer.getStructuredSelection().getFirstElement();
			if (partition == null)
				return;
			FileDialog dialog = new FileDialog(tableViewer.getTable().getShell(), SWT.OPEN);
			dialog.setText("Image file for " + partition.getPartition() + " (" + partition.getName() + ")");
			String file = dialog.open();
			if (file != null)
				modifier.modify(partition, COLUMN_NAMES[FILE_COLUMN], file);
		});
	}

	public void setInput(MTDPartition[] partitions) {
		tableViewer.setInput(partitions);
	}

	/**
	 * Adds an IUpdateMessageListener listener to be notified
	 * when an update message must be assigned or any update on it must be done.
	 *
	 * @param l listener to add
	 */
	public void addUpdateMessageListener(IUpdateMessageListener l) {
		updateMessagesListeners.add(l);
	}

	/**
	 * Checks every partition and fires the first problem found as an error, or an empty message.
	 */
	private void fireUpdateMessage() {
		String message = null;
		int messageType = UpdateMessageEvent.INFO;
		for (TableItem item : tableViewer.getTable().getItems()) {
			MTDPartition partition = (MTDPartition) item.getData();
			if (!partition.isUpdate())
				continue;
			String label = partition.getPartition() + " (" + partition.getName() + ")";
			File image = new File(partition.getFile());
			if (partition.getFile().length() == 0) {
				message = "Select an image file for partition " + label;
			} else if (!image.isFile()) {
				message = "Image file " + partition.getFile() + " does not exist";
			} else if (image.length() > Long.decode(partition.getSize())) {
				message = "Image file " + image.getName() + " does not fit in partition " + label;
			} else {
				continue;
			}
			messageType = UpdateMessageEvent.ERROR;
			break;
		}

		final UpdateMessageEvent event = new UpdateMessageEvent(tableViewer, message, messageType);
		for (final IUpdateMessageListener l : updateMessagesListeners) {
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.updateMessage(event);
				}
			});
		}
	}

	private class PartitionsModifier implements ICellModifier {

		public boolean canModify(Object element, String property) {
			return true;
		}

		public Object getValue(Object element, String property) {
			MTDPartition partition = (MTDPartition) element;
			if (COLUMN_NAMES[0].equals(property))
				return Boolean.valueOf(partition.isUpdate());
			return partition.getFile();
		}

		/**
		 * The viewer passes the TableItem, the double-click handler the partition itself; a file
		 * chosen marks its partition.
		 */
		public void modify(Object element, String property, Object value) {
			MTDPartition partition = (MTDPartition) (element instanceof TableItem ? ((TableItem) element).getData() : element);
			if (COLUMN_NAMES[0].equals(property)) {
				partition.setUpdate(((Boolean) value).booleanValue());
			} else if (COLUMN_NAMES[FILE_COLUMN].equals(property)) {
				String file = ((String) value).trim();
				partition.setFile(file);
				if (file.length() > 0)
					partition.setUpdate(true);
			} else {
				return;
			}
			fireUpdateMessage();
			tableViewer.refresh(partition);
		}
	}

	private static String getColumnText(Object element, int columnIndex) {
		MTDPartition partition = (MTDPartition) element;
		switch (columnIndex) {
		case 0:
			return partition.isUpdate() ? "X" : "";
		case 1:
			return partition.getPartition();
		case 2:
			return partition.getName();
		case 3:
			return partition.getSize();
		default:
			return partition.getFile();
		}
	}
}
