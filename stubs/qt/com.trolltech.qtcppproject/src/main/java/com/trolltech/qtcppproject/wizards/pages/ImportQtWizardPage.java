/*
 * Stand-in for the Qt integration (com.trolltech.qtcppproject), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppproject.wizards.pages;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** The .pro file to import and the name of its project (the file's name by default). */
public class ImportQtWizardPage extends WizardPage {

	private Text proFile;
	private Text projectName;

	public ImportQtWizardPage() {
		super("Import Qt Project"); //$NON-NLS-1$
		setTitle("Import Qt Project");
		setDescription("Select the qmake project file (.pro) to import");
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		new Label(composite, SWT.NONE).setText("Project file:");
		proFile = new Text(composite, SWT.BORDER);
		proFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText("Browse...");
		browse.addListener(SWT.Selection, e -> {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog.setFilterExtensions(new String[] { "*.pro" }); //$NON-NLS-1$
			String file = dialog.open();
			if (file != null)
				proFile.setText(file);
		});
		new Label(composite, SWT.NONE).setText("Project name:");
		projectName = new Text(composite, SWT.BORDER);
		projectName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		proFile.addModifyListener(e -> {
			String name = getProFileLocation().removeFileExtension().lastSegment();
			projectName.setText(name == null ? "" : name); //$NON-NLS-1$
			validate();
		});
		projectName.addModifyListener(e -> validate());
		setControl(composite);
	}

	private void validate() {
		IStatus name = ResourcesPlugin.getWorkspace().validateName(getProjectName(), IResource.PROJECT);
		String error = !getProFileLocation().toFile().isFile() || !"pro".equals(getProFileLocation().getFileExtension()) //$NON-NLS-1$
				? "Select an existing .pro file" : !name.isOK() ? name.getMessage()
				: ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName()).exists() ? "A project with this name exists" : null;
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	public String getProjectName() {
		return projectName.getText();
	}

	public IPath getProFileLocation() {
		return new Path(proFile.getText());
	}
}
