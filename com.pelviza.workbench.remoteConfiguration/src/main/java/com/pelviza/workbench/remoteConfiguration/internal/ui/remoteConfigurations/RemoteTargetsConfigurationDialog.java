/*
 * Two-pane dialog: the tree shows configuration types as roots with their stored configurations
 * beneath, and the tab folder shows the tabs that the selected configuration's type contributes.
 * The tabs edit a working copy taken on each select. Edits set dirty, and apply saves the working
 * copy and selects the instance it returns. The updating flag mutes viewer selection events and
 * tabChanged while select fills the widgets. The static visibleDialog lets the action delegate
 * reuse the open dialog.
 */
package com.pelviza.workbench.remoteConfiguration.internal.ui.remoteConfigurations;

import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationType;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;
import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationType;
import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationsManager;
import com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The Device Manager: lists the remote configurations by type, creates, edits (with the tabs the
 * type contributes), deletes them and sets the current one of a type.
 */
public class RemoteTargetsConfigurationDialog extends TitleAreaDialog {

	private static final String NEW_NAME = "New_configuration"; //$NON-NLS-1$

	/**
	 * Set in open and cleared in close; there is one field, so a second open dialog would replace
	 * the first.
	 */
	private static RemoteTargetsConfigurationDialog visibleDialog;

	private final String title;
	private final RemoteConfigurationsManager manager;

	private TreeViewer viewer;
	private Button deleteButton, currentButton, applyButton, revertButton;
	private TabFolder tabFolder;
	/**
	 * Starts empty, so loops over the tabs in apply and updateStatus do nothing before any type's
	 * tabs exist.
	 */
	private AbstractRemoteConfigurationTab[] tabs = new AbstractRemoteConfigurationTab[0];
	/**
	 * Id of the type whose tabs are in the folder; createTabs compares against it to skip
	 * rebuilding.
	 */
	private String tabsTypeId;

	/** The stored configuration shown in the tabs, and the working copy they edit. */
	private IRemoteConfiguration selected;
	private IRemoteConfigurationWorkingCopy workingCopy;
	/**
	 * Set by tabChanged and cleared by select, apply and delete; it drives Apply, Revert and the
	 * save prompt.
	 */
	private boolean dirty;
	/**
	 * True while select fills the tabs and sets the viewer selection. Without it, those changes
	 * would call select again and would mark the copy dirty.
	 */
	private boolean updating;

	public RemoteTargetsConfigurationDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
		this.manager = RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager();
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/** The Device Manager that is open, or null. */
	public static RemoteTargetsConfigurationDialog getCurrentlyVisibleRemoteConfigurationDialog() {
		return visibleDialog;
	}

	public int open() {
		visibleDialog = this;
		return super.open();
	}

	public boolean close() {
		// Asks about unsaved edits before the dialog goes away.
		applyIfWanted();
		visibleDialog = null;
		return super.close();
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	protected Control createDialogArea(Composite parent) {
		setTitle("Remote target configurations"); //$NON-NLS-1$
		setMessage("Create, edit and delete the configurations of your targets, and set the current one."); //$NON-NLS-1$
		Composite area = (Composite) super.createDialogArea(parent);
		SashForm sash = new SashForm(area, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite left = new Composite(sash, SWT.NONE);
		left.setLayout(new GridLayout(3, false));
		viewer = new TreeViewer(left, SWT.BORDER | SWT.SINGLE);
		// Spans all three columns, so New, Delete and Set Current sit on the row beneath the tree.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		data.heightHint = 350;
		data.widthHint = 240;
		viewer.getControl().setLayoutData(data);
		viewer.setContentProvider(new ConfigurationsContentProvider());
		viewer.setLabelProvider(new ConfigurationsLabelProvider());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Skips the selection events that select itself causes through setSelection.
				if (!updating)
					select(((IStructuredSelection) event.getSelection()).getFirstElement());
			}
		});
		button(left, "New", new Runnable() { //$NON-NLS-1$
			public void run() {
				newConfiguration();
			}
		});
		deleteButton = button(left, "Delete", new Runnable() { //$NON-NLS-1$
			public void run() {
				deleteConfiguration();
			}
		});
		currentButton = button(left, "Set Current", new Runnable() { //$NON-NLS-1$
			public void run() {
				setCurrent();
			}
		});

		Composite right = new Composite(sash, SWT.NONE);
		right.setLayout(new GridLayout(2, false));
		tabFolder = new TabFolder(right, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		applyButton = button(right, "Apply", new Runnable() { //$NON-NLS-1$
			public void run() {
				apply();
			}
		});
		applyButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		revertButton = button(right, "Revert", new Runnable() { //$NON-NLS-1$
			public void run() {
				// Selecting the same configuration again skips the save prompt. The tabs reload
				// from a new working copy of the stored configuration.
				select(selected);
			}
		});
		revertButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		// The content provider asks the manager directly, so the input only starts the viewer.
		viewer.setInput(manager);
		viewer.expandAll();
		IRemoteConfiguration current = null;
		try {
			// The tabs of the first type are made before the dialog opens, so they take part in
			// its size.
			if (manager.getRemoteConfigurationTypes().length > 0)
				createTabs(manager.getRemoteConfigurationTypes()[0]);
			// The first type that has a current configuration wins. For types A (none current) and
			// B (current X), X is shown.
			for (IRemoteConfigurationType type : manager.getRemoteConfigurationTypes())
				if (current == null)
					current = manager.getCurrentRemoteConfiguration(type);
		} catch (CoreException e) {
			RemoteConfigurationPlugin.log(null, e);
		}
		// Each pane gets its own width, so the three buttons under the list show their labels whole.
		sash.setWeights(new int[] { left.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, right.computeSize(SWT.DEFAULT, SWT.DEFAULT).x });
		// With no current configuration, select(null) leaves the tabs disabled.
		select(current);
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	protected void buttonPressed(int buttonId) {
		// Close goes through close(), so the save prompt runs.
		if (buttonId == IDialogConstants.CLOSE_ID)
			close();
		else
			super.buttonPressed(buttonId);
	}

	/** Called by the tabs when the user changes them. */
	public void tabChanged() {
		// Ignored while select is filling the tabs, or when nothing is selected.
		if (updating || workingCopy == null)
			return;
		dirty = true;
		updateStatus();
	}

	/**
	 * Shows a configuration (saving the changes of the one shown before if the user wants); a
	 * type or nothing leaves the tabs empty.
	 */
	void select(Object element) {
		// Prompts only when moving to another element. Revert and the select after apply pass the
		// same or a clean element.
		if (element != selected)
			applyIfWanted();
		dirty = false;
		// A type node or null leaves nothing selected.
		selected = element instanceof IRemoteConfiguration ? (IRemoteConfiguration) element : null;
		// A new working copy on each select drops any unsaved edits.
		workingCopy = selected != null ? selected.getWorkingCopy() : null;
		updating = true;
		try {
			if (selected != null) {
				createTabs(selected.getType());
				for (AbstractRemoteConfigurationTab tab : tabs)
					tab.initializeFrom(workingCopy);
			}
			tabFolder.setEnabled(selected != null);
			// The reveal argument true scrolls to the element. The listener sees this event but
			// ignores it while updating is true.
			viewer.setSelection(element != null ? new StructuredSelection(element) : StructuredSelection.EMPTY, true);
		} catch (CoreException e) {
			// A CoreException from getType or building the tabs shows as the dialog's error
			// message.
			setErrorMessage(e.getMessage());
		} finally {
			updating = false;
		}
		updateStatus();
	}

	/** Asks whether to save the unsaved changes of the configuration shown, and saves them. */
	private void applyIfWanted() {
		// dirty is only set while a working copy exists, so selected is not null here.
		if (dirty && MessageDialog.openQuestion(getShell(), title, "Save the changes of " + selected.getName() + "?")) //$NON-NLS-1$ //$NON-NLS-2$
			apply();
	}

	/** Stores the tabs' values in the configuration shown, VALID_REMOTE_CONFIGURATION with them. */
	void apply() {
		// valid is the AND of every tab's isValid. An invalid configuration is still saved, with
		// the attribute set to false.
		boolean valid = true;
		for (AbstractRemoteConfigurationTab tab : tabs) {
			tab.performApply(workingCopy, true);
			valid &= tab.isValid(workingCopy);
		}
		workingCopy.setAttribute(IRemoteConfiguration.ATTR_VALID_REMOTE_CONFIGURATION, valid);
		try {
			// The save returns the instance that the manager keeps. Clearing dirty first means the
			// select that follows does not prompt again.
			IRemoteConfiguration saved = workingCopy.doSave();
			dirty = false;
			viewer.refresh();
			select(saved);
		} catch (CoreException e) {
			// On failure dirty stays set, so the tabs keep the user's edits.
			MessageDialog.openError(getShell(), title, e.getMessage());
		}
	}

	private void newConfiguration() {
		IRemoteConfigurationType type = null;
		// The new configuration's type comes from a selected type node, else from the selected
		// configuration's type, else from the first type; with no types, nothing happens.
		Object element = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		try {
			if (element instanceof IRemoteConfigurationType)
				type = (IRemoteConfigurationType) element;
			else if (element instanceof IRemoteConfiguration)
				type = ((IRemoteConfiguration) element).getType();
			else if (manager.getRemoteConfigurationTypes().length > 0)
				type = manager.getRemoteConfigurationTypes()[0];
			if (type == null)
				return;
			// Names go "New_configuration", then "New_configuration (2)", and so on, skipping
			// names already used.
			IRemoteConfigurationWorkingCopy configuration = manager.newRemoteConfiguration(type, manager.generateUniqueName(NEW_NAME));
			// The tabs are built before saving, so this type's tabs supply the defaults and are
			// then shown by select.
			for (AbstractRemoteConfigurationTab tab : createTabs(type))
				tab.setDefaults(configuration);
			configuration.setAttribute(IRemoteConfiguration.ATTR_VALID_REMOTE_CONFIGURATION, false);
			// Stored at once, marked invalid, so it shows in the tree before the user edits it.
			IRemoteConfiguration saved = configuration.doSave();
			viewer.refresh();
			select(saved);
		} catch (CoreException e) {
			MessageDialog.openError(getShell(), title, e.getMessage());
		}
	}

	private void deleteConfiguration() {
		// Delete is enabled only while a configuration is selected.
		if (!MessageDialog.openConfirm(getShell(), title, "Delete " + selected.getName() + "?")) //$NON-NLS-1$ //$NON-NLS-2$
			return;
		try {
			manager.deleteRemoteConfiguration(selected);
		} catch (CoreException e) {
			MessageDialog.openError(getShell(), title, e.getMessage());
		}
		// Cleared even when the delete fails, so select(null) does not offer to save the removed
		// configuration.
		dirty = false;
		viewer.refresh();
		select(null);
	}

	private void setCurrent() {
		// Saves pending edits first. apply's select moves selected to the saved instance.
		if (dirty)
			apply();
		try {
			manager.setCurrentRemoteConfiguration(selected);
		} catch (CoreException e) {
			MessageDialog.openError(getShell(), title, e.getMessage());
		}
		// Refreshes so the "(current)" label moves.
		viewer.refresh();
	}

	/** The tabs of the type; made again only when the type changes. */
	private AbstractRemoteConfigurationTab[] createTabs(IRemoteConfigurationType type) throws CoreException {
		// The same type keeps its tabs and their controls.
		if (type.getIdentifier().equals(tabsTypeId))
			return tabs;
		for (TabItem item : tabFolder.getItems()) {
			// A TabItem's control is disposed separately from the item, so both are disposed here.
			item.getControl().dispose();
			item.dispose();
		}
		// Only the manager's own type class can build the tabs.
		tabs = ((RemoteConfigurationType) type).createTabs();
		tabsTypeId = type.getIdentifier();
		for (AbstractRemoteConfigurationTab tab : tabs) {
			// The dialog is set before createControl, so the controls can report changes through
			// tabChanged.
			tab.setRemoteConfigurationDialog(this);
			tab.createControl(tabFolder);
			TabItem item = new TabItem(tabFolder, SWT.NONE);
			item.setText(tab.getName());
			item.setImage(tab.getImage());
			item.setControl(tab.getControl());
		}
		return tabs;
	}

	/** Shows the first tab error and enables the buttons that apply. */
	private void updateStatus() {
		String error = null;
		// Tabs are checked in order; the first invalid one gives "name: message". No error clears
		// the message.
		if (workingCopy != null)
			for (int i = 0; i < tabs.length && error == null; i++)
				if (!tabs[i].isValid(workingCopy))
					error = tabs[i].getName() + ": " + tabs[i].getErrorMessage(); //$NON-NLS-1$
		setErrorMessage(error);
		// Apply and Revert only mean something while there are unsaved changes.
		applyButton.setEnabled(dirty);
		revertButton.setEnabled(dirty);
		deleteButton.setEnabled(selected != null);
		currentButton.setEnabled(selected != null);
	}

	private Button button(Composite parent, String text, final Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
		return button;
	}

	/** Types at the top, their configurations below them. */
	private class ConfigurationsContentProvider implements ITreeContentProvider {
		/**
		 * The roots are always the manager's types, whatever the input.
		 */
		public Object[] getElements(Object input) {
			return manager.getRemoteConfigurationTypes();
		}

		public Object[] getChildren(Object element) {
			try {
				if (element instanceof IRemoteConfigurationType)
					return manager.getRemoteConfigurations((IRemoteConfigurationType) element);
			} catch (CoreException e) {
				RemoteConfigurationPlugin.log(null, e);
			}
			// Configurations have no children; a failed lookup is logged and treated as empty.
			return new Object[0];
		}

		public Object getParent(Object element) {
			try {
				if (element instanceof IRemoteConfiguration)
					return ((IRemoteConfiguration) element).getType();
			} catch (CoreException e) {
				RemoteConfigurationPlugin.log(null, e);
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			// Asks the manager, so a type with no configurations shows no expand arrow.
			return getChildren(element).length > 0;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class ConfigurationsLabelProvider extends LabelProvider {
		public String getText(Object element) {
			if (element instanceof IRemoteConfigurationType)
				return ((IRemoteConfigurationType) element).getName();
			// Everything that is not a type is a configuration in this tree.
			IRemoteConfiguration configuration = (IRemoteConfiguration) element;
			try {
				// The current configuration of a type is marked with the "(current)" suffix.
				if (configuration.getAttribute(IRemoteConfiguration.ATTR_CURRENT_CONFIGURATION, false))
					return configuration.getName() + " (current)"; //$NON-NLS-1$
			} catch (CoreException e) {
				RemoteConfigurationPlugin.log(null, e);
			}
			return configuration.getName();
		}
	}
}
