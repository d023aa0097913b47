package com.pelviza.lxnetes.internal.ui.processes;

import com.pelviza.lxnetes.internal.ui.IUpdateMessageListener;
import com.pelviza.lxnetes.internal.ui.RemoteProcess;
import com.pelviza.lxnetes.internal.ui.UpdateMessageEvent;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * Modifies the RemoteProcess instances.
 *
 */
public class CellModifier implements ICellModifier {
	
	private TableViewerProcesses viewer;
	
	/**
	 * Listeners to {@link IUpdateMessageListener} that can be used
	 * to propagate update messages.
	 */
	private ListenerList updateMessagesListeners = new ListenerList(ListenerList.IDENTITY);

	/**
	 * Builds a CellModifier linked to a RemoteProcesses viewer.
	 * 
	 * @param viewer viewer with processes.
	 */
	public CellModifier(TableViewerProcesses viewer) {
		this.viewer = viewer;
	}
	
	/**
	 * Every property is reported as editable; only columns that have a cell editor can actually be
	 * edited.
	 */
	public boolean canModify(Object element, String property) {
		return true;
	}

	public Object getValue(Object element, String property) {
		// Columns are identified by their position in the viewer's column names, so "" gives 0
		// (checkbox) and "Signal" gives 6. An unknown property gives -1 and falls to the default
		// case.
		int column = viewer.getColumnNames().indexOf(property);
		
		Object result = null;
		
		if (element instanceof RemoteProcess) {
			RemoteProcess p = (RemoteProcess) element;
			switch (column) {
			case 0:
				result = new Boolean(p.isSelected());
				break;
				
			case 6:
				String value = p.getSignal();
				String list[] = viewer.getChoices(property);
				// Scans from the last choice down and stops at 0, so a signal not in the list maps
				// to index 0, the empty choice. For example, "SIGTERM (15)" gives 4.
				int i = list.length - 1;
				while (!value.equals(list[i])  &&  i>0) i--;
				result = new Integer(i);
				break;

			default:
				result = "";
			}
		}
		
		return result;
	}

	public void modify(Object element, String property, Object value) {
		int column = viewer.getColumnNames().indexOf(property);
		
		RemoteProcess process;
		// The viewer passes the TableItem, while the double-click handler passes the RemoteProcess
		// itself.
		if (element instanceof TableItem) {
			TableItem item = (TableItem) element;
			process = (RemoteProcess) item.getData();
			
		} else if (element instanceof RemoteProcess) {
			process = (RemoteProcess) element;
			
		} else {
			return;
		}

		switch (column) {
		case 0:
			process.setSelected(((Boolean) value).booleanValue());
			break;
			
		case 6:
			String[] choices = viewer.getChoices(property);
			// The combo value is an index into the same choice list that getValue searches.
			String choice = choices[((Integer) value).intValue()].trim();
			if (!process.getSignal().equals(choice)) {
				process.setSignal(choice);
			}
			break;
		}

		// Validation runs before the refresh and checks every row, not only the edited one.
		fireUpdateMessage();
		
		viewer.update(process);
	}
	
	/**
	 * Process all processes to see if everything is set and fires a corresponding message.
	 * <p>
	 * If a process is selected but has no signal assigned, or has a signal assigned
	 * but is not selected, an error message is fired. Otherwise an empty message is fired.
	 */
	private void fireUpdateMessage() {
		// Stops at the first inconsistent row. If none is found, message stays null with type 0,
		// so an empty message is fired.
		TableItem[] items = viewer.tableViewer.getTable().getItems();
		
		String message = null;
		int messageType = 0;
		
		for (int i=0; i < items.length; i++) {
			RemoteProcess proc = (RemoteProcess) items[i].getData();
			if (proc.isSelected()) {
				if (proc.getSignal() == null || proc.getSignal().length() == 0) {
					message = "Select a signal to send to " + proc.getProcess() +
							" (" + proc.getPID() + ") process";
					messageType = 3;
					break;
				}

			} else if (proc.getSignal()!=null && proc.getSignal().length() > 0) {
				message = "Select " + proc.getProcess() + " process using its checkbox";
				messageType = 3;
				break;
			}
		}
		
		fireUpdateMessage(new UpdateMessageEvent(this.viewer.tableViewer, message, messageType));
	}
	
	/**
	 * Adds an IUpdateMessageListener listener to be notified
	 * when an update message must be assigned or any update on it must be done.
	 * 
	 * @param l listener to add
	 */
	public void addUpdateMessageListener(IUpdateMessageListener l) {
		this.updateMessagesListeners.add(l);
	}

	/**
	 * Removes an IUpdateMessageListener listener from the listeners list.
	 * 
	 * @param l listener to remove
	 */
	public void removeUpdateMessageListener(IUpdateMessageListener l) {
		this.updateMessagesListeners.remove(l);
	}

	/**
	 * Fires an {@link UpdateMessageEvent} to let interested
	 * listeners know that an update message must be set.
	 * 
	 * @param event Event that will be passed to listeners.
	 */
	protected void fireUpdateMessage(final UpdateMessageEvent event) {
		// Iterates over a snapshot, so listeners added or removed during notification do not
		// affect this round. SafeRunnable keeps one failing listener from stopping the rest.
		Object[] ls = this.updateMessagesListeners.getListeners();
		for (int i = 0; i < ls.length; ++i) {
			final IUpdateMessageListener l = (IUpdateMessageListener) ls[i];
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.updateMessage(event);
				}
			});
		}
	}
}
