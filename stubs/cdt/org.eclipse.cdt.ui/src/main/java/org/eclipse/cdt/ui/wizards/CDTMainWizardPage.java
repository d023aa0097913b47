/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui.wizards;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * The main page of the common C/C++ project wizard: project name and location, then (third part
 * of the page) a tree of the project types of the managed build definitions
 * (<code>org.eclipse.cdt.managedbuilder.core.buildDefinitions</code>), each item holding its
 * {@link EntryDescriptor} as data "EntryDescriptor". The first type is selected.
 */
public class CDTMainWizardPage extends WizardNewProjectCreationPage {

	private Tree tree;

	public CDTMainWizardPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		Composite types = new Composite((Composite) getControl(), SWT.NONE);
		types.setLayout(new GridLayout());
		types.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(types, SWT.NONE).setText("Project type:"); //$NON-NLS-1$
		tree = new Tree(types, SWT.SINGLE | SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (IConfigurationElement type : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.cdt.managedbuilder.core", "buildDefinitions")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!type.getName().equals("projectType")) //$NON-NLS-1$
				continue;
			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setText(type.getAttribute("name")); //$NON-NLS-1$
			item.setData("EntryDescriptor", new EntryDescriptor(type.getAttribute("id"), type.getAttribute("name"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (tree.getItemCount() > 0)
			tree.setSelection(tree.getItem(0));
		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setPageComplete(validatePage());
			}
		});
		setPageComplete(validatePage());
	}

	protected boolean validatePage() {
		if (!super.validatePage())
			return false;
		if (tree != null && tree.getSelectionCount() == 0) {
			setErrorMessage("Select a project type."); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/** The id of the selected project type. */
	public String getProjectTypeId() {
		return ((EntryDescriptor) tree.getSelection()[0].getData("EntryDescriptor")).getId(); //$NON-NLS-1$
	}
}
