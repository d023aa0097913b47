package com.pelviza.workbench.ui.views;

import com.pelviza.workbench.core.registers.configuration.Device;
import com.pelviza.workbench.core.registers.configuration.Register;
import com.pelviza.workbench.core.registers.configuration.RegisterGroup;
import com.pelviza.workbench.ui.registers.AbstractTableViewerRegisters;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * Register inspector of the current device: a tab for its processor, module and base board, each
 * with a register table; the combo lists the register groups of the selected tab's element and
 * the selected group's registers are read from the target. Subclasses reach the target and the
 * current device. The selected tab, the group of each tab and the column widths are kept in the
 * memento.
 */
public abstract class AbstractRegisterView extends ViewPart {

	private static final String[] TAB_NAMES = { "Processor", "Module", "Base Board" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String TAB_KEY = "tabSelected"; //$NON-NLS-1$
	private static final String GROUP_KEY = "group"; //$NON-NLS-1$
	private static final String TABLE_KEY = "table"; //$NON-NLS-1$

	/** Processor, module and base board of the current device, null without one. */
	protected static String processor;
	protected static String module;
	protected static String board;

	/** Set when the part is disposed; jobs that end afterwards leave the widgets alone. */
	protected boolean dispose = false;
	protected Label elementLabel;
	/** The selected group's index in the combo, per tab. */
	protected int[] mementoSelection = new int[TAB_NAMES.length];
	protected int tabSelected = 0;
	protected AbstractTableViewerRegisters[] tableViewer = new AbstractTableViewerRegisters[TAB_NAMES.length];

	private IMemento memento;
	private Combo groupCombo;
	private RegisterGroup[] groups = new RegisterGroup[0];
	private Action readGroupAction;
	private Action readRegisterAction;

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		this.memento = memento;
		if (memento != null) {
			Integer tab = memento.getInteger(TAB_KEY);
			tabSelected = tab == null ? 0 : tab.intValue();
			for (int i = 0; i < mementoSelection.length; i++) {
				Integer group = memento.getInteger(GROUP_KEY + i);
				mementoSelection[i] = group == null ? 0 : group.intValue();
			}
		}
	}

	@Override
	public void saveState(IMemento memento) {
		memento.putInteger(TAB_KEY, tabSelected);
		for (int i = 0; i < tableViewer.length; i++) {
			memento.putInteger(GROUP_KEY + i, mementoSelection[i]);
			tableViewer[i].saveState(memento.createChild(TABLE_KEY + i));
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		addHelpContext(parent);
		parent.setLayout(new GridLayout(2, false));
		elementLabel = new Label(parent, SWT.LEFT);
		elementLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		new Label(parent, SWT.LEFT).setText("Register group:"); //$NON-NLS-1$
		groupCombo = new Combo(parent, SWT.READ_ONLY);
		groupCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		groupCombo.addListener(SWT.Selection, e -> {
			mementoSelection[tabSelected] = groupCombo.getSelectionIndex();
			selectGroup(true);
		});

		final TabFolder tabFolder = new TabFolder(parent, SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		for (int i = 0; i < TAB_NAMES.length; i++) {
			TabItem item = new TabItem(tabFolder, SWT.NONE);
			item.setText(TAB_NAMES[i]);
			Composite page = new Composite(tabFolder, SWT.NONE);
			page.setLayout(new GridLayout());
			tableViewer[i] = generateTableViewerRegisters(page, memento == null ? null : memento.getChild(TABLE_KEY + i));
			item.setControl(page);
		}
		tabFolder.setSelection(tabSelected);
		tabFolder.addListener(SWT.Selection, e -> {
			tabSelected = tabFolder.getSelectionIndex();
			updateCombo(false, true);
		});

		createActions();
		addViewerListener();
		updateRemoteConfigurationDesc();
		updateCombo(false, true);
	}

	private void createActions() {
		readGroupAction = new Action("Read register group") { //$NON-NLS-1$
			@Override
			public void run() {
				if (groupCombo.getSelectionIndex() >= 0)
					readRegisterValues(groups[groupCombo.getSelectionIndex()], true);
			}
		};
		readRegisterAction = new Action("Read register") { //$NON-NLS-1$
			@Override
			public void run() {
				Register register = (Register) tableViewer[tabSelected].getTableViewer().getStructuredSelection().getFirstElement();
				if (register != null && connect())
					readRegisterValue(register, true);
			}
		};
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		toolBar.add(readGroupAction);
		toolBar.add(readRegisterAction);
	}

	@Override
	public void setFocus() {
		groupCombo.setFocus();
	}

	@Override
	public void dispose() {
		dispose = true;
		removeViewerListener();
		super.dispose();
	}

	/**
	 * Fills the combo with the register groups of the selected tab's element of the current
	 * device and shows the group the tab had selected; <code>read</code> also reads its
	 * registers when the connection is valid.
	 */
	protected void updateCombo(boolean read, boolean validConnection) {
		Device device = getCurrentDevice();
		groups = new RegisterGroup[0];
		if (device != null) {
			if (tabSelected == 0)
				groups = device.getCPUAvailableRegisterGroups();
			else if (tabSelected == 1)
				groups = device.getModuleAvailableRegisterGroups();
			else
				groups = device.getBoardAvailableRegisterGroups();
		}
		groupCombo.removeAll();
		for (RegisterGroup group : groups)
			groupCombo.add(group.getName());
		updateActions(validConnection && groups.length > 0);
		if (groups.length == 0) {
			setInput(new RegisterGroup(), tabSelected);
			updateElementLabel(null, tabSelected);
			return;
		}
		if (mementoSelection[tabSelected] >= groups.length)
			mementoSelection[tabSelected] = 0;
		groupCombo.select(mementoSelection[tabSelected]);
		selectGroup(read && validConnection);
	}

	private void selectGroup(boolean read) {
		RegisterGroup group = groups[mementoSelection[tabSelected]];
		setInput(group, tabSelected);
		updateElementLabel(group.getName(), tabSelected);
		if (read)
			readRegisterValues(group, false);
	}

	/** Shows the registers of <code>group</code> in the table of tab <code>index</code>. */
	protected void setInput(RegisterGroup group, int index) {
		tableViewer[index].getTableViewer().setInput(group.getRegisters());
	}

	/** Enables or disables reading (actions and group choice), as while a read runs. */
	protected void updateActions(boolean enabled) {
		readGroupAction.setEnabled(enabled);
		readRegisterAction.setEnabled(enabled);
		groupCombo.setEnabled(enabled);
	}

	/** A group is read over a connection: false (with the error shown) when none is made. */
	protected boolean canReadGroup(RegisterGroup group) {
		return group != null && connect();
	}

	/**
	 * The current device, with processor, module and board set to the current configuration's
	 * (null without one).
	 */
	protected Device getCurrentDevice() {
		processor = getProcessor() == null ? null : decodeProcessor(getProcessor());
		module = getModule();
		board = getBaseBoard();
		return getDevice();
	}

	/** Shows an error; may be called from the jobs that read registers. */
	protected void setError(final String message) {
		Display.getDefault().asyncExec(() -> {
			if (!dispose)
				MessageDialog.openError(getSite().getShell(), "Register Inspector", message); //$NON-NLS-1$
		});
	}

	protected abstract AbstractTableViewerRegisters generateTableViewerRegisters(Composite parent, IMemento memento);

	protected abstract Device getDevice();

	protected abstract String decodeProcessor(String processorName);

	protected abstract String getBaseBoard();

	protected abstract String getModule();

	protected abstract String getProcessor();

	protected abstract String getConnectionErrorMessage();

	protected abstract String loadRegisterValue(Register reg);

	protected abstract boolean connect();

	protected abstract boolean disconnect();

	protected abstract void addHelpContext(Composite parent);

	protected abstract void addViewerListener();

	protected abstract void removeViewerListener();

	protected abstract void readRegisterValue(Register reg, boolean showDialog);

	protected abstract void readRegisterValues(RegisterGroup regGroup, boolean showDialog);

	protected abstract void updateCurrentDevice();

	protected abstract void updateElementLabel(String name, int elementSelected);

	protected abstract void updateRemoteConfigurationDesc();
}
