package com.pelviza.lxnetes.ui;

import com.pelviza.lxnetes.LxnetesUIImages;
import com.pelviza.lxnetes.internal.ui.preferences.AbstractInstallPropertyPage;
import com.pelviza.workbench.ui.AutoResizeTableLayout;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Panel with a table to edit read/write/execute permissions
 * for owner, group and others.
 */
public class PermissionsPanel {

	/** Colum names */
	private static final String [] COLUM_NAMES = new String [] {"User/Permissions", "Read", "Write", "Execute"};
	/** Column with */
	private static final int [] COLUMN_WIDTHS  = new int []   {100, 50, 50, 50};
	/** Column weight */
	private static final int [] COLUMN_WEIGHTS = new int []   { 2, 1, 1, 1};
	/** Column alignments */
	private static final int [] COLUMN_ALIGNMENTS = new int [] { SWT.LEFT, SWT.LEFT, SWT.LEFT, SWT.LEFT };

	/** Install property page */
	private AbstractInstallPropertyPage parent = null;
	/** Table viewer */
	private TableViewer tableViewer;

	/** Owner permissions */
	private int ownerPermissions;
	/** Group permissions */
	private int groupPermissions;
	/** Other permissions */
	private int otherPermissions;

	protected User [] users;


	/** Create a permissions panel with default permissions (rwx|r-x|r-x). */
	public PermissionsPanel() {
		// Each value is a 3-bit mask below 8, so hex and octal agree: 7, 5, 5 gives rwxr-xr-x.
		this(0x07, 0x05, 0x05);
	}

	/**
	 * Each argument uses read=4, write=2, execute=1 and should be in 0–7.
	 */
	public PermissionsPanel(int ownerPerm, int groupPerm, int otherPerm) {
		ownerPermissions = ownerPerm;
		groupPermissions = groupPerm;
		otherPermissions = otherPerm;

		// Create users and their permissions
		users = new User[] {new User("Owner"), new User("Group"), new User("Other")};
		// As each user is set, setPermissions recomputes the three cached fields from the User
		// flags.
		initPermissions(ownerPermissions, groupPermissions, otherPermissions);
	}

	public void createContents(Composite parent) {
		addPermissionsTable(parent);
	}

	/**
	 * Set parent property page.
	 *
	 * @param parent Parent property page.
	 */
	public void setParent(AbstractInstallPropertyPage parent) {
		this.parent = parent;
	}

	/** Mark page as pending or not */
	private void updateParent() {
		// Does nothing until setParent has been called.
		if(parent != null) {
			parent.setValid(parent.isValid());
		}
	}

	/**
	 * Add Permissions table.
	 *
	 * @param parent Composite where to add the table.
	 */
	protected void addPermissionsTable(Composite parent) {
		Table table = createTable(parent);
		tableViewer = createTableViewer(table);

		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new UserLabelProvider());
	}

	/**
	 * Set the input in the table viewer.
	 */
	private void setInput() {
		tableViewer.setInput(users);
	}

	/**
	 * Update permissions panel state.
	 *
	 * @param enabled <code>true</code> to update as enabled,
	 * <code>false</code> to update it as disabled.
	 */
	public void updatePermissionsPanel(boolean enabled) {
		// Requires createContents to have run first, otherwise tableViewer is null. The cached
		// values are rebuilt from the User flags and then shown again.
		tableViewer.getTable().setEnabled(enabled);
		initPermissions();
		setInput();
	}

	/**
	 * Init permissions.
	 *
	 * @param ownerPerm Owner permissions (octal).
	 * @param groupPerm Group permissions (octal).
	 * @param otherPerm Others permissions (octal).
	 */
	public void initPermissions(int ownerPerm, int groupPerm, int otherPerm) {
		// Example: 5 gives "101", which means read, no write, execute. 1 gives "1", which means
		// execute only.
		String binary = Integer.toBinaryString(ownerPerm);
		setPermissions(0, binary);
		binary = Integer.toBinaryString(groupPerm);
		setPermissions(1, binary);
		binary = Integer.toBinaryString(otherPerm);
		setPermissions(2, binary);
	}

	/**
	 * Init permissions using current selected permissions.
	 */
	protected void initPermissions() {
		initPermissions(getOwnerPermissions(), getGroupPermissions(), getOtherPermissions());
	}

	/**
	 * Set permissions for the specified user.
	 *
	 * @param i User index (0: owner, 1: group, 2: other)
	 * @param binary Permissions in binary octal string format.
	 */
	protected void setPermissions(int i, String binary) {
		// Reads bits from the right: execute, then write, then read. A shorter string clears the
		// missing high bits. Only the low three bits count, so 10 ("1010") gives write only.
		users[i].setExe(binary.charAt(binary.length()-1) == '1');
		binary = binary.substring(0,binary.length()-1);
		if(binary.length()>0){
			users[i].setWrite(binary.charAt(binary.length()-1) == '1'); 
			binary = binary.substring(0,binary.length()-1);
			if(binary.length()>0){
				users[i].setRead(binary.charAt(binary.length()-1) == '1');
			}else{
				users[i].setRead(false);
			}
		}else{
			users[i].setWrite(false);
			users[i].setRead(false);
		}

		
		// Called for its side effect of refreshing the cached int fields; the returned string is
		// dropped.
		getPermissions();
	}

	/**
	 * Get owner permissions.
	 *
	 * @return An <code>int</code> value with owner permissions.
	 */
	public int getOwnerPermissions() {
		// Example: read plus execute gives 4 + 1 = 5.
		ownerPermissions = 0;
		if(users[0].canRead())  ownerPermissions += 4;
		if(users[0].canWrite()) ownerPermissions += 2;
		if(users[0].canExe())   ownerPermissions += 1;
		return ownerPermissions;
	}

	/**
	 * Get group permissions.
	 *
	 * @return An <code>int</code> value with group permissions.
	 */
	public int getGroupPermissions() {
		groupPermissions = 0;
		if(users[1].canRead())  groupPermissions += 4;
		if(users[1].canWrite()) groupPermissions += 2;
		if(users[1].canExe())   groupPermissions += 1;
		return groupPermissions;
	}

	/**
	 * Get other permissions.
	 *
	 * @return An <code>int</code> value with others permissions.
	 */
	public int getOtherPermissions() {
		otherPermissions = 0;
		if(users[2].canRead())  otherPermissions += 4;
		if(users[2].canWrite()) otherPermissions += 2;
		if(users[2].canExe())   otherPermissions += 1;
		return otherPermissions;
	}

	/**
	 * Get permissions.
	 *
	 * @return Permissions in octal string format <code>'ugo'</code>.
	 */
	public String getPermissions() {
		int owner  = getOwnerPermissions();
		int group  = getGroupPermissions();
		int other  = getOtherPermissions();
		// Each digit is 0–7, so the result always has three characters; for example, 7, 5, 5 gives
		// "755".
		return ""+owner+group+other;
	}

	private Table createTable(Composite parent) {
		Table table;
		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION;
		table = new Table(parent, style);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 200;
		table.setLayoutData(data);
		
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setFont(parent.getFont());

		AutoResizeTableLayout tableLayout = new AutoResizeTableLayout(table);
		// The name, width, weight and alignment arrays are indexed together and must all have the
		// same length.
		for (int i = 0; i < COLUM_NAMES.length; i++) {
			TableColumn tableColumn = new TableColumn(table, COLUMN_ALIGNMENTS[i]);
			tableColumn.setText(COLUM_NAMES[i]);
			tableLayout.addColumnData(new ColumnWeightData(COLUMN_WEIGHTS[i], COLUMN_WIDTHS[i], true));
		}

		return table;
	}

	private TableViewer createTableViewer(Table table) {
		TableViewer tableViewer = new TableViewer(table);

		// User does not override equals or hashCode, so lookup is by identity.
		tableViewer.setUseHashlookup(true);

		tableViewer.setColumnProperties(COLUM_NAMES);

		// Column 0 gets no editor (null), so names cannot be edited even though canModify always
		// returns true.
		CellEditor [] editors = new CellEditor[COLUM_NAMES.length];
		for (int i = 1; i < COLUM_NAMES.length; i++) {
			editors[i] = new CheckboxCellEditor(table);
		}

		tableViewer.setCellEditors(editors);

		ICellModifier cellModifier = new ICellModifier() {
			// Columns are found by matching the property against the column names, so renaming a
			// header changes this mapping.
			public void modify(Object element, String property, Object value) {

				// Find the index of the column
				int columnIndex = -1;
				for (int i = 0, n = COLUM_NAMES.length; i < n; i++) {
					if (COLUM_NAMES[i].equals(property)) {
						columnIndex = i;
						break;
					}
				}

				// Here JFace passes the TableItem, whereas getValue receives the User itself.
				TableItem tableItem = (TableItem) element;
				User user = (User) tableItem.getData();
				switch (columnIndex) {
				case 1:
					user.setRead(((Boolean)value).booleanValue());
					break;
				case 2:
					user.setWrite(((Boolean)value).booleanValue());
					break;
				case 3:
					user.setExe(((Boolean)value).booleanValue());
					break;
				default:
					break;
				}
				
				// The refresh redraws the checkbox images, and updateParent then lets the page
				// re-evaluate its state.
				tableViewer.refresh();
				updateParent();
			}

			public Object getValue(Object element, String property) {

				// Find the index of the column
				int columnIndex = -1;
				for (int i = 0, n = COLUM_NAMES.length; i < n; i++) {
					if (COLUM_NAMES[i].equals(property)) {
						columnIndex = i;
						break;
					}
				}

				Object result = null;
				User user = (User) element;

				switch (columnIndex) {
				case 1:
					// CheckboxCellEditor needs Boolean values. Column 0 falls through to the
					// default case and gets an empty string.
					result = new Boolean(user.canRead());
					break;
				case 2:
					result = new Boolean(user.canWrite());
					break;
				case 3:
					result = new Boolean(user.canExe());
					break;
				default:
					result = "";
				}
				return result;
			}

			public boolean canModify(Object element, String property) {
				return true;
			}
		};

		tableViewer.setCellModifier(cellModifier);
		return tableViewer;
	}


	/**
	 * Permission columns show checked or unchecked images instead of text; only column 0 has text,
	 * which is the user name.
	 */
	protected class UserLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Get image.
		 *
		 * @return An <code>Image</code> for the the specified value.
		 */
		private Image getImage(boolean isSelected){
			if(isSelected)
				return LxnetesUIImages.getImage("IMG_OBJ_CHECKED");
			else
				return LxnetesUIImages.getImage("IMG_OBJ_UNCHECKED");
		}

		public Image getColumnImage(Object element, int columnIndex) {
			if(element instanceof User) {
				switch (columnIndex){
				case 0:
					return null;
				case 1:
					return getImage(((User)element).canRead());
				case 2:
					return getImage(((User)element).canWrite());
				case 3:
					return getImage(((User)element).canExe());
				}
			}
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof User) {
				switch (columnIndex){
				case 0:
					return ((User)element).getName();
				default:
					return null;
				}
			}
			return null;
		}
	}

	/**
	 * Class used to store user permissions.
	 */
	protected class User {

		/** User name */
		private String name;

		/** Can read */
		private boolean canRead  = false;
		/** Can write */
		private boolean canWrite = false;
		/** Can execute */
		private boolean canExe   = false;

		/**
		 * Construct a new <code>User</code> object with given user name.
		 * 
		 * @param name User name.
		 */
		protected User(String name) {
			this.name = name;
		}

		/**
		 * Get the name of the user.
		 * @return <code>String</code> with user name.
		 */
		protected String getName() { return this.name; }

		/**
		 * Get whether the user has read permission.
		 * @return <code>true</code> if user has read permission,
		 * <code>false</code> otherwise.
		 */
		protected boolean canRead() { return canRead; }

		/**
		 * Get whether the user has write permission.
		 * @return <code>true</code> if user has write permission,
		 * <code>false</code> otherwise.
		 */
		protected boolean canWrite() { return canWrite; }

		/**
		 * Get whether the user has execute permission.
		 * @return <code>true</code> if user has execute permission,
		 * <code>false</code> otherwise.
		 */
		protected boolean canExe() { return canExe; }

		/**
		 * Set whether user has read permission.
		 * @param canRead <code>true</code> if user has read permission,
		 * <code>false</code> otherwise.
		 */
		protected void setRead(boolean canRead) { 
			this.canRead = canRead; 
		}

		/**
		 * Set whether user has write permission.
		 * @param canWrite <code>true</code> if user has write permission,
		 * <code>false</code> otherwise.
		 */
		protected void setWrite(boolean canWrite) { 
			this.canWrite = canWrite; 
		}

		/**
		 * Set whether user has execute permission.
		 * @param canExe <code>true</code> if user has execute permission,
		 * <code>false</code> otherwise.
		 */
		protected void setExe(boolean canExe) { 
			this.canExe = canExe;
		}
	}

}
