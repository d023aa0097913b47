package com.pelviza.lxnetes.ui.views;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.ui.LxViewerSorter;
import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.internal.ui.RemoteFileException;
import com.pelviza.lxnetes.internal.ui.remoteExploration.FileTableContentProvider;
import com.pelviza.lxnetes.internal.ui.remoteExploration.FileTableLabelProvider;
import com.pelviza.lxnetes.internal.ui.remoteExploration.FileTreeContentProvider;
import com.pelviza.lxnetes.internal.ui.remoteExploration.FileTreeLabelProvider;
import com.pelviza.lxnetes.ui.LxUiPlugin;
import com.pelviza.lxnetes.ui.views.actions.NavigationAction;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.ui.AutoResizeTableLayout;

import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * View that shows the remote file system as a tree, with an optional details table below it in a
 * vertical sash. It registers itself with the view manager when constructed and unregisters in
 * dispose.
 */
public class RemoteExplorer extends ViewPart implements IViewListener {

	public static final String REMOTE_EXPLORER_VIEW_ID = "com.pelviza.lxnetes.views.RemoteExplorer"; //$NON-NLS-1$

	/**
	 * The four column arrays are read together by index in createTable, so they must stay the same
	 * length and in the same order.
	 */
	private static final String[] COLUMN_NAMES =
		new String[] {"Name", "Size(bytes)", "Permissions", "Owner", "Group", "Link"};
	private static final int[] COLUMN_WIDTHS =
		new int[] {130, 78, 80, 49, 45, 40};
	/**
	 * These are relative weights. With 5, 3, 4, 2, 2, 2 (sum 18) the Name column gets 5/18 of the
	 * table width, never less than its 130 pixel minimum from COLUMN_WIDTHS.
	 */
	private static final int[] COLUMN_WEIGHTS =
		new int[] {5, 3, 4, 2, 2, 2};
	private static final int[] COLUMN_ALIGNMENTS =
		new int[] {SWT.LEFT, SWT.RIGHT, SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT};
	
	private SashForm sashForm;
	private TreeViewer treeViewer;
	private TableViewer tableViewer;
	private FileTreeLabelProvider fileTreeLabelProvider;
	private FileTreeContentProvider fileTreeContentProvider;
	private Text locationBar;
	private LxViewerSorter sorter;
	private Action doubleClickAction;
	private NavigationAction navigationAction;
	private ShowAction showTable;
	private RemoteFile root;
	
	private Map<String, IAction> fGlobalActions = new HashMap<String, IAction>(10);
	private IMemento memento;
	private boolean needRefresh;

	/**
	 * A FileSorter.
	 */
	private class FileSorter extends ViewerSorter {
		@Override
		public int category(Object element) {
			// Elements that are not RemoteFile share category 0 with directories. Directories
			// therefore sort before plain files.
			if (!(element instanceof RemoteFile))
				return 0;
			else 
				return ((RemoteFile) element).isDirectory() ? 0 : 1;
		}
	}
	
	/**
	 * The table file sorter class.
	 */
	private class TableFileSorter extends LxViewerSorter {
		
		/**
		 * @see LxViewerSorter#LxViewerSorter(TableViewer, TableColumn[], Comparator[])
		 */
		public TableFileSorter(TableViewer viewer, TableColumn[] columns,
				Comparator<Object>[] comparators) {
			super(viewer, columns, comparators);
		}
		
		/**
		 * @see LxViewerSorter#category(Object)
		 */
		@Override
		public int category(Object element) {
			// Every table element is cast to RemoteFile. Directories sort before files, ahead of
			// any column comparator.
			return ((RemoteFile)element).isDirectory() ? 0 : 1;
		}
	}

	/**
	 * A ShowAction. 
	 */
	private class ShowAction extends Action {
		
		/** Memento 'type' tag. */
		private static final String TAG_TYPE = "showTable";
		
		/** Memento 'state' tag. */
		private static final String TAG_STATE = "state";
		
		/** Memento 'true' tag. */
		private static final String TAG_TRUE = "true";
		
		/**
		 * Constructs a new show action with the given
		 * parameters.
		 * 
		 * @param text Text for action.
		 * @param style Action style.
		 */
		public ShowAction(String text, int style) {
			super(text, style);
	    }
		
		/**
		 * @see org.eclipse.jface.action.Action#run()
		 */
	    @Override
	    public void run() {
	    	// Hiding the table and laying out the sash again lets the sash form give its space to
	    	// the tree.
	    	tableViewer.getControl().setVisible(isChecked());
	    	sashForm.layout();	
	    }
	    
	    /**
	     * Save the state of the action.
	     * 
	     * @param memento Memento to save to.
	     */
	    public void saveState(IMemento memento) {
	    	IMemento mem = memento.createChild(TAG_TYPE);
	        // The state is stored as the string "true" or "false".
	        mem.putString(TAG_STATE, isChecked() + "");
	    }
	      
	    /**
	     * Init the action.
	     * 
	     * @param memento Memento representing the action.
	     */
	    public void init(IMemento memento) {
	    	// With no saved state the table starts hidden.
	    	if(memento == null) {
	    		setChecked(false);
	    		return;
	    	}
	    	
	    	IMemento mem = memento.getChild(TAG_TYPE);
	        if(mem == null) {
	        	setChecked(false);
	        	return;
	        }
	        // Anything other than exactly "true", including a missing value, leaves the action
	        // unchecked.
	        setChecked(TAG_TRUE.equals(mem.getString(TAG_STATE)));
	    }
	}
	
	/**
	 * Constructs a new remote explorer view.
	 */
	public RemoteExplorer() {
		// Paired with removeViewListener in dispose.
		LxUiPlugin.getDefault().getViewManager().addViewListener(this);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Set the layout that will hold the location bar and the sash form.
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);
		// Create the location bar.
		createLocationBar(parent);
		// Create the sash form.
		createSashForm(parent);
		// Order matters here. makeActions needs treeViewer, and showTable.run() needs tableViewer
		// and sashForm, so both must come after createSashForm. hookDoubleClickAction needs
		// doubleClickAction from makeActions.
		makeActions();
		setDescription();
		hookDoubleClickAction();
		hookKeyboardActions();
		contributeToActionBars();
		createContextMenu();
		LxUiPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, "com.pelviza.lxnetes.ui.remote_explorer_view");
		// The input is set last, once the providers and sorters are in place. Level 2 shows the
		// root and its direct children.
		treeViewer.setInput(getInitialInput());
		treeViewer.expandToLevel(2);
	}
	
	/**
	 * Sets the description of the view.
	 */
	private void setDescription() {
		StringBuffer description = new StringBuffer();
    	String name = LxnetesPlugin.getDefault().getCurrentConfigurationName();
    	String ip = LxnetesPlugin.getDefault().getCurrentIPHost();
    	// The result reads "name@host". When no IP host is set, RemoteFile.getTarget() is used
    	// after the "@".
    	if(name != null) {
    		description.append(name);
    		description.append("@");
    		if(ip != null) {
    			description.append(ip);
    		} else {
    			description.append(RemoteFile.getTarget());
    		}
    	} else {
    		description.append("No current configuration");
    	}
    		
    	setContentDescription(description.toString());
    }

	/**
	 * Creates the location bar widgets.
	 */
	private void createLocationBar(Composite parent) {
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);
		Label label = new Label(parent, SWT.LEFT);
		GridData data = new GridData();
		data.horizontalIndent = 5;
		label.setLayoutData(data);
		label.setText("Location:");
		locationBar = new Text(parent, SWT.SINGLE | SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		locationBar.setLayoutData(data);
	}

	/**
	 * Creates the sash form. 
	 */
	private void createSashForm(Composite parent){
		// Creates the SashForm.
		sashForm = new SashForm(parent, SWT.VERTICAL);
		// Spans both grid columns, so the sash fills the full width below the label and the
		// location field.
		GridData data = new GridData(SWT.FILL,SWT.FILL, true, true, 2, 1);
		sashForm.setLayoutData(data);
		// Create the tree and the table.
		createTree();
		createTable();
		// Add the listeners to the viewers.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				// This also fires for programmatic selections such as the one made from the
				// location bar.
				final Object selected_file = selection.getFirstElement();
				if(selected_file != null) {
					BusyIndicator.showWhile(null, new Runnable() {
					
						public void run() {
							locationBar.setText(((RemoteFile)selected_file).getPath());
							treeViewer.expandToLevel(selected_file, 1);
							// The table's input changes only while the table is shown. A hidden
							// table keeps its old contents until the next tree selection.
							if(showTable.isChecked()) {
								tableViewer.setInput(selected_file);
							}						
						}
					});
				}
			}
		});
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				Object selected_file = selection.getFirstElement();
				if(selected_file != null) {
					// A table selection only updates the location bar. Navigating into an entry is
					// done by double-click.
					locationBar.setText(((RemoteFile)selected_file).getPath());
				}
				
			}
		});	
	}

	/**
	 * Creates the tree viewer to show the remote file system structure.
	 */
	private void createTree() {
		treeViewer = new TreeViewer(sashForm);
		// Create label and content providers.
		fileTreeLabelProvider = new FileTreeLabelProvider();
		fileTreeContentProvider = new FileTreeContentProvider();
		treeViewer.setLabelProvider(fileTreeLabelProvider);
		treeViewer.setContentProvider(fileTreeContentProvider);	
		// Create now the sorter.
		treeViewer.setSorter(new FileSorter());
	}
	
	/**
	 * Creates the table viewer to show the current remote directory details.
	 */
	private void createTable() {
		tableViewer = new TableViewer(sashForm, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		tableViewer.setContentProvider(new FileTableContentProvider());
		tableViewer.setLabelProvider(new FileTableLabelProvider());
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		// Create the table layout.
		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(tableViewer.getTable());
		// Create the columns.
		TableColumn []tableColumns = new TableColumn[COLUMN_NAMES.length];
		for(int i =0; i < COLUMN_NAMES.length; i++) {
			tableColumns[i] = new TableColumn(tableViewer.getTable(), COLUMN_ALIGNMENTS[i]);
			tableColumns[i].setText(COLUMN_NAMES[i]);
			tableLayout.addColumnData(new ColumnWeightData(COLUMN_WEIGHTS[i], COLUMN_WIDTHS[i], true));
		}
		//Create the table sorter
		createTableSorter(tableColumns);
	}
	
	/**
	 * Creates the table sorter of the file table viewer.
	 * 
	 * @param tableColumns The columns of the table to be sorted.
	 * @see TableFileSorter
	 */
	@SuppressWarnings("unchecked")
	private void createTableSorter(TableColumn []tableColumns) {
		// Create different comparators for different columns.
		// Comparator by file name.
		Comparator<Object> nameComparator = new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return ((RemoteFile)o1).getName().compareTo(((RemoteFile)o2).getName());
			}
		};
		// Comparator by file size.
		Comparator<Object> sizeComparator = new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return ((RemoteFile)o1).getSize().compareTo(((RemoteFile)o2).getSize());
			}
		};
		// Comparator by file permissions.
		Comparator<Object> permissionsComparator = new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return ((RemoteFile)o1).getPermissions().compareTo(((RemoteFile)o2).getPermissions());
			}
		};
		// Comparator by file owner.
		Comparator<Object> ownerComparator = new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return ((RemoteFile)o1).getOwner().compareTo(((RemoteFile)o2).getOwner());
			}
		};
		// Comparator by file group.
		Comparator<Object> groupComparator = new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return ((RemoteFile)o1).getGroup().compareTo(((RemoteFile)o2).getGroup());
			}
		};
		// Create an array with the comparators in the order defined in the table.
		// As link column is not sortable, we don't need a comparator for it.
		Comparator<Object> []comparators = new Comparator[] {
				nameComparator,
				sizeComparator,
				permissionsComparator,
				ownerComparator,
				groupComparator
		};
		// Create the sorter associated to the table
		sorter = new TableFileSorter(tableViewer, tableColumns, comparators);
		// Init the sorter.
		if(memento != null) {
			sorter.init(memento);
		}
		tableViewer.setSorter(sorter);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		treeViewer.getControl().setFocus();
	}

	/**
	 * Make the active actions in the view.
	 */
	private void makeActions() {
		// Creates the navigation action.
		navigationAction = new NavigationAction(treeViewer);
		// Make the remaining actions.
		doubleClickAction = new Action() {
			@Override
			public void run() {
				RemoteExplorer.this.showBusy(true);
				BusyIndicator.showWhile(null, new Runnable() {
					
					public void run() {
						ISelection selection = tableViewer.getSelection();
						Object obj = ((IStructuredSelection)selection).getFirstElement();
						locationBar.setText(((RemoteFile)obj).getPath());
						// The tree input is always the array built by getInitialInput.
						RemoteFile []targetFiles = (RemoteFile [])treeViewer.getInput();
						if(((RemoteFile)obj).getParent() != null) {
							// Takes the first path component without its slashes, for example
							// "/usr/lib/x" gives "usr" and "/x" gives "x", and looks it up among
							// the top-level input files.
							String path = ((RemoteFile)obj).getPath();
							int end = path.indexOf("/", 1);
							RemoteFile parent = RemoteFile.searchLocation(path.substring(1, end == -1 ? path.length() : end), targetFiles);
							// Expands from that top-level entry down to the clicked file's level
							// plus one, so the file exists in the tree before reveal is called.
							treeViewer.expandToLevel(parent, ((RemoteFile)obj).getLevel() + 1);
						}
						tableViewer.setInput(obj);	
						treeViewer.reveal(obj);
					}
				});
				RemoteExplorer.this.showBusy(false);
			}
		};
		showTable = new ShowAction("Show Table", IAction.AS_CHECK_BOX);
		showTable.init(memento);
		showTable.setId("showTable");
		showTable.setToolTipText("Show Details Table");
		showTable.setImageDescriptor(LxUiPlugin.getImageDescriptor("icons/full/elcl16/show_table.gif")); //$NON-NLS-1$
		// Applies the restored checked state to the table's visibility. Without this call the
		// table would show even when the saved state was unchecked.
		showTable.run();
	}
	
	private void setGlobalAction(IActionBars actionBars, String actionID, IAction action) {
		fGlobalActions.put(actionID, action);
		actionBars.setGlobalActionHandler(actionID, action);
	}
	
	/**
	 * Adds the local toolbar actions.
	 * 
	 * @param toolBar IToolBarManager.
	 */
	private void fillLocalToolBar(IToolBarManager toolBar) {
		navigationAction.addNavigationActions(toolBar);
		toolBar.add(showTable);
	}
	
	/**
	 * Adds the local pull down actions.
	 * 
	 * @param manager IMenuManager.
	 */
	private void fillLocalPullDown(IMenuManager manager) {
	}
	
	/**
	 * Contributr to the action bars.
	 */
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}
	
	/**
	 * Hooks the DoubleClickAction.
	 */
	private void hookDoubleClickAction() {
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}
	
	/**
	 * Handles the key released events.
	 * 
	 * @param event KeyEvent
	 */
	protected void handleKeyReleased(KeyEvent event) {
		// Only a plain Enter, with no modifier keys held, triggers the lookup. An empty field is
		// ignored.
		if(event.character == '\r' && event.stateMask == 0) {
			if(locationBar.getText().length() != 0) {
				String pathRead = LxnetesPlugin.formatRemotePath(locationBar.getText().trim());
				// Try to search for the file/directory in the root folder.
				RemoteFile search = null;
				try {
					// Look for the file in the content array that was loaded when the tree was expanded.
					search = RemoteFile.searchRemoteFile(((RemoteFile[])treeViewer.getInput())[0].getKids(), pathRead);
				} catch(RemoteFileException e) {
					setError(e.getMessage());
				}
				if(search != null) {
					// The tree is expanded only when the root is collapsed. An already expanded
					// root is left as it is.
					if(!treeViewer.getExpandedState(root))
						treeViewer.expandToLevel(root, search.getLevel() + 1);
					// Passing true reveals the item. Setting the selection also fires the tree's
					// selection listener, which updates the location bar.
					treeViewer.setSelection(new StructuredSelection(search), true);
					if(showTable.isChecked()) {
						tableViewer.setInput(search);
					}
				} else {
					setError("File " + pathRead + " doesn't exist");
				}
			}
		}
	}
	
	/**
	 * Hooks the KeyboardActions.
	 */
	private void hookKeyboardActions() {
		locationBar.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
				handleKeyReleased(event);
			}
		});
	}

	private void createContextMenu() {
		// Create menu manager.
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied before each showing, so fillContextMenu re-adds the "additions"
		// group every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				fillContextMenu(m);
			}
		});
		// Create menu.
		Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
		treeViewer.getTree().setMenu(menu);

		// Register menu for extension.
		getSite().registerContextMenu(menuMgr, treeViewer);
	}
	
	private void fillContextMenu(IMenuManager menuMgr) {
		// Other plug-ins can contribute there actions here.
		menuMgr.add(new Separator("additions")); //$NON-NLS-1$
	}
	
	/**
	 * The initial input is an array with the top structure of the
	 * file system (at least one level).
	 * 
	 * @return the initial input for the tree
	 */
	public RemoteFile[] getInitialInput() {
		// Each call builds a new root and replaces the field, so later lookups use the root of the
		// current input.
		root = new RemoteFile("/", null, true, "", "", "", "", ""); //$NON-NLS-1$
		return new RemoteFile[] {root};
	}
	
	/**
	 * Returns the file tree viewer.
	 * 
	 * @return TreeViewer.
	 */
	public TreeViewer getTree() {
		return this.treeViewer;
	}
	
	/**
	 * Returns the file table viewer.
	 * 
	 * @return TableViewer.
	 */
	public TableViewer getTable() {
		return this.tableViewer;
	}
	
	/**
	 * Sets the given text to the View's location bar.
	 * 
	 * @param text Text to set.
	 */
	public void setText(String text) {
		locationBar.setText(text);
	}
	
	/**
	 * Displays the given error to the user with a message dialog.
	 * 
	 * @param text Error messager to display.
	 */
	public static void setError(String text) {
		// Must be called on the UI thread, because Display.getCurrent() returns null on any other
		// thread.
		MessageDialog.openError(Display.getCurrent().getActiveShell(), "Remote Explorer", text);
	}
	
	/**
	 * @see IViewListener#refreshView(IRemoteConfiguration, boolean)
	 */
	public void refreshView(final IRemoteConfiguration configuration, final boolean valid) {
		IRunnableWithProgress operation = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// Four units of work are declared. Up to three are reported before done().
				monitor.beginTask("Refreshing Remote Explorer ...", 4);
				monitor.worked(1);
				getTree().setInput(getInitialInput());
				setDescription();
				monitor.worked(1);
				if(valid){
					getTree().refresh();
					monitor.worked(1);
					getTree().expandToLevel(2);
				}
				monitor.done();
			}
		};
		Shell shell = new Shell();
		try {
			ProgressMonitorDialog monitor = new ProgressMonitorDialog(shell);
			// fork is false, so the operation runs on the UI thread. That is required because it
			// changes widgets. It cannot be cancelled.
			monitor.run(false, false, operation);
		} catch (InvocationTargetException e) {
			LxUiPlugin.logError("An exception ocurred while refreshing Remote Explorer.\n\nException: "+e.getTargetException().getMessage() + "\n\nCause: "+e.getCause().getMessage(), e);
		} catch (InterruptedException e) {
			LxUiPlugin.logError("An exception ocurred while refreshing Remote Explorer.\n\nException: "+e.toString() + "\n\nCause: "+e.getCause().getMessage(), e);
		} finally {
			shell.dispose();
		}
	}
	
	/**
	 * @see IViewListener#getViewId()
	 */
	public String getViewId() {
		return REMOTE_EXPLORER_VIEW_ID;
	}
	
	/**
	 * @see IViewPart#dispose()
	 */
	@Override
	public void dispose() {
		LxUiPlugin.getDefault().getViewManager().removeViewListener(this);
		super.dispose();
	}
	
	/**
	 * @see IViewPart#saveState(IMemento)
	 */
	@Override
	public void saveState(IMemento memento) {
		super.saveState(memento);
		// Both the sorter and the table toggle write their own children into the same memento.
		sorter.saveSate(memento);
		showTable.saveState(memento);
	}
	
	/**
	 * @see IViewPart#init(IViewSite, IMemento)
	 */
	@Override
	public void init(IViewSite site, IMemento memento)
			throws PartInitException {
		super.init(site, memento);
		// The workbench calls init before createPartControl, so this memento is already set when
		// createTableSorter and makeActions read it. It is null when the view has no saved state.
		this.memento = memento;
	}
	
	/**
	 * @see IViewListener#getNeedRefresh()
	 */
	public boolean getNeedRefresh() {
		return needRefresh;
	}
	
	/**
	 * @see IViewListener#setNeedRefresh(boolean)
	 */
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	/**
	 * @see IViewListener#getView()
	 */
	public IViewPart getView() {
		return this;
	}


}
