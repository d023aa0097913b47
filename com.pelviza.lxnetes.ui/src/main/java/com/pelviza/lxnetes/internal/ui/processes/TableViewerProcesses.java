/*
 * Shows an array of RemoteProcess rows in an SWT table wrapped by a JFace TableViewer, where
 * column 0 toggles a checkbox and column 6 picks a signal from a read-only combo. Edits pass
 * through CellModifier, which maps each column property name back to its index with
 * getColumnNames, writes the value into the process, fires an update message and calls update here
 * to refresh the view. Construction must build the table, then the viewer, then the sorter,
 * because each step reads fields the one before it sets.
 */
package com.pelviza.lxnetes.internal.ui.processes;

import com.pelviza.lxnetes.internal.ui.IUpdateMessageListener;
import com.pelviza.lxnetes.internal.ui.LxViewerSorter;
import com.pelviza.lxnetes.internal.ui.RemoteProcess;
import com.pelviza.workbench.ui.AutoResizeTableLayout;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Viewer that shows all processes in a basic table.
 * <p>
 * Allows selection of processes and signal to handle.
 *
 */
public class TableViewerProcesses {
	
	/**
	 * Combo choices for the signal column; index 0 is the empty choice, which CellModifier stores
	 * as an empty signal, and the combo editor reports the chosen index, e.g. 4 for "SIGTERM
	 * (15)".
	 */
	public static final String[] SIGNALS_ARRAY = new String[]{"", 
		"SIGKILL (9)", "SIGPIPE (13)", "SIGALRM (14)", "SIGTERM (15)"};

	/**
	 * Also used as the viewer's column properties, so each name is the property string
	 * CellModifier receives; the checkbox column's property is the empty string.
	 */
	private static final String[] COLUMN_NAMES = new String[]{"", "Process", "PID",  
		"Uid", "Vm Size", "Status", "Signal"};	

	/**
	 * Minimum pixel widths handed to ColumnWeightData alongside the matching weights; all five
	 * column arrays are indexed by column position and must keep the same length.
	 */
	private static final int[] COLUNM_WIDTHS = new int[] { 20, 150, 50, 50, 50, 70, 100 };
	private static final int[] COLUMN_WEIGHTS = new int[] { 1, 4, 2, 2, 2, 2, 4 };
	
	private static final int[] COLUMN_AlIGNMENTS = new int[]{SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT};
	
	private Set changeListeners = new HashSet();

	protected TableViewer tableViewer;

	private Table table;
	private TableColumn[] tableColumns;
	private CellModifier modifier;
	private LxViewerSorter sorter;

	
	public TableViewerProcesses(Composite parent) {
		addChildControls(parent);
	}
	
	/**
	 * Order matters: createTableViewer needs the table field, and createTableSorter needs both
	 * tableViewer and tableColumns.
	 */
	private void addChildControls(Composite parent) {
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createTable(parent);
		createTableViewer();
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new ProcessesLabelProvider());
		
		createTableSorter();
	}

	private void createTableSorter() {
		// The comparator array is matched to columns by position, so this no-op comparator fills
		// column 0's slot and leaves checkbox rows unordered.
		Comparator comp = new Comparator(){
			public int compare(Object arg0, Object arg1) {
				return 0;
			}
		};
		
		Comparator byName = new Comparator(){
			public int compare(Object o1, Object o2) {
				return ((RemoteProcess)o1).getProcess().compareTo(((RemoteProcess)o2).getProcess());
			}
		};
		
		Comparator byPID = new Comparator(){
			public int compare(Object o1, Object o2) {
				return Integer.parseInt(((RemoteProcess)o1).getPID()) - Integer.parseInt(((RemoteProcess)o2).getPID());
			}
		};
		
		Comparator byUID = new Comparator(){
			public int compare(Object o1, Object o2) {
				return ((RemoteProcess)o1).getUid().compareTo(((RemoteProcess)o2).getUid());
			}
		};

		// Empty or null sizes sort before any numeric size, e.g. "" against "120" returns -1; two
		// numeric sizes compare by parsed value.
		Comparator byVMSize = new Comparator(){
			public int compare(Object o1, Object o2) {
				if (((RemoteProcess)o1).getVmSize()==null || ((RemoteProcess)o1).getVmSize().length()==0){
					if (((RemoteProcess)o2).getVmSize()==null || ((RemoteProcess)o2).getVmSize().length()==0){
						return 0;
					}
					return -1;
				}
				if (((RemoteProcess)o2).getVmSize()==null || ((RemoteProcess)o2).getVmSize().length()==0){
					return 1;
				}
				return Integer.parseInt(((RemoteProcess)o1).getVmSize()) - Integer.parseInt(((RemoteProcess)o2).getVmSize());
			}
		};
		
		Comparator byState = new Comparator(){
			public int compare(Object o1, Object o2) {
				return ((RemoteProcess)o1).getStatus().compareTo(((RemoteProcess)o2).getStatus());
			}
		};

		sorter = new LxViewerSorter(tableViewer, tableColumns, 
				new Comparator[]{comp, byName, byPID, byUID, byVMSize, byState});
		sorter.defColumnSorter(2);
		
		tableViewer.setSorter(sorter);
	}

	/**
	 * Builds one TableColumn per name, alignment, weight and width at the same index, letting
	 * AutoResizeTableLayout share out width by the weights.
	 */
	public void createTable(Composite parent) {
		int style = SWT.BORDER | SWT.MULTI| SWT.H_SCROLL | SWT.V_SCROLL |
		SWT.FULL_SELECTION | SWT.HIDE_SELECTION;

		table = new Table(parent, style);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(table);

		tableColumns = new TableColumn[COLUMN_NAMES.length]; 
		for (int i = 0; i < COLUMN_NAMES.length; i++) {
			tableColumns[i] = new TableColumn(table, COLUMN_AlIGNMENTS[i]);
			tableColumns[i].setText(COLUMN_NAMES[i]);

			tableLayout.addColumnData(new ColumnWeightData(COLUMN_WEIGHTS[i],
					COLUNM_WIDTHS[i], true));
		}
	}

	public void createTableViewer() {
		this.tableViewer = new TableViewer(this.table);

		// Hash lookup lets the viewer find the item for a RemoteProcess quickly when CellModifier
		// updates a single element.
		this.tableViewer.setUseHashlookup(true);

		this.tableViewer.setColumnProperties(COLUMN_NAMES);

		// Only columns 0 and 6 get editors; the other entries stay null, so JFace opens no editor
		// in columns 1 to 5 even though canModify returns true.
		CellEditor[] editors = new CellEditor[COLUMN_NAMES.length];
		editors[0] = new CheckboxCellEditor(table);
		editors[6] = new ComboBoxCellEditor(this.table, SIGNALS_ARRAY, SWT.READ_ONLY);

		this.tableViewer.setCellEditors(editors);
		
		// The modifier is kept in a field because the double-click handler and the listener
		// methods below both go through it.
		this.modifier = new CellModifier(this);
		this.tableViewer.setCellModifier(modifier);
		
		this.tableViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				ISelection sel = event.getSelection();
				if (sel==null)
					return;
				Object selectedProcess = ((IStructuredSelection)sel).getFirstElement();
				if (selectedProcess==null)
					return;

				RemoteProcess p = (RemoteProcess) selectedProcess;
				// The "" property maps to the checkbox column
				modifier.modify(p, "", new Boolean(!p.isSelected()));
				tableViewer.refresh();
			}
			
		});
	}

	/**
	 * The array is shown as is by ArrayContentProvider; sorting happens in the viewer, not in the
	 * array.
	 */
	public void setInput(RemoteProcess[] processes) {
		this.tableViewer.setInput(processes);
	}

	public List<String> getColumnNames() {
		return Arrays.asList(COLUMN_NAMES);
	}

	/**
	 * Only the "Signal" property has choices; any other property gets an empty array.
	 */
	public String[] getChoices(String property) {
		if ("Signal".equals(property)){
			return SIGNALS_ARRAY;
		}
		return new String[0];
	}
	
	/**
	 * Each change listener gets the same process before this table refreshes all its rows.
	 */
	public void update(RemoteProcess process) {
		Iterator<?> it = this.changeListeners.iterator();
		while (it.hasNext()) {
			TableViewerProcesses l = (TableViewerProcesses) it.next();
			l.update(process);
		}
		this.tableViewer.refresh();
	}
	
	/**
	 * Adds an IUpdateMessageListener listener to be notified
	 * when an update message must be assigned or any update on it must be done.
	 * 
	 * @param l listener to add
	 */
	public void addUpdateMessageListener(IUpdateMessageListener l) {
		this.modifier.addUpdateMessageListener(l);
	}

	/**
	 * Removes an IUpdateMessageListener listener from the listeners list.
	 * 
	 * @param l listener to remove
	 */
	public void removeUpdateMessageListener(IUpdateMessageListener l) {
		this.modifier.removeUpdateMessageListener(l);
	}

	/**
	 * Exposes the JFace viewer so callers can reach its selection or control directly.
	 */
	public TableViewer getViewer() {
		return tableViewer;
	}

}
