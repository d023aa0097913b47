/*
 * Stand-in for CDT (org.eclipse.cdt.launch), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.launch.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * The Main tab of C/C++ launches: the C project and the program (a path relative to the project,
 * or absolute), and, with the flag <code>WANTS_TERMINAL</code>, whether the program's input and
 * output go to a terminal.
 */
public class CMainTab extends AbstractLaunchConfigurationTab {

	public static final int WANTS_TERMINAL = 1;

	private final int flags;

	private Text projectText;

	private Text programText;

	private Button terminalButton;

	public CMainTab(int flags) {
		this.flags = flags;
	}

	public String getId() {
		return "org.eclipse.cdt.launch.mainTab"; //$NON-NLS-1$
	}

	public String getName() {
		return "Main"; //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		setControl(composite);
		projectText = createField(composite, "Project:"); //$NON-NLS-1$
		createButton(projectText, "Browse...").addListener(SWT.Selection, e -> chooseProject()); //$NON-NLS-1$
		programText = createField(composite, "C/C++ Application:"); //$NON-NLS-1$
		createButton(programText, "Browse...").addListener(SWT.Selection, e -> chooseProgram()); //$NON-NLS-1$
		if ((flags & WANTS_TERMINAL) != 0) {
			terminalButton = new Button(composite, SWT.CHECK);
			terminalButton.setText("Connect process input && output to a terminal."); //$NON-NLS-1$
			terminalButton.addListener(SWT.Selection, e -> updateLaunchConfigurationDialog());
		}
	}

	private Text createField(Composite parent, String label) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(label);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Text text = new Text(group, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(e -> updateLaunchConfigurationDialog());
		return text;
	}

	private Button createButton(Text field, String label) {
		Button button = new Button(field.getParent(), SWT.PUSH);
		button.setText(label);
		return button;
	}

	private void chooseProject() {
		List<IProject> projects = new ArrayList<IProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
			if (CoreModel.hasCNature(project))
				projects.add(project);
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new LabelProvider() {
			public String getText(Object element) {
				return ((IProject) element).getName();
			}
		});
		dialog.setTitle("Project Selection"); //$NON-NLS-1$
		dialog.setMessage("Choose a C/C++ project:"); //$NON-NLS-1$
		dialog.setElements(projects.toArray());
		if (dialog.open() == ElementListSelectionDialog.OK)
			projectText.setText(((IProject) dialog.getFirstResult()).getName());
	}

	private void chooseProgram() {
		IProject project = getProject();
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		if (project != null && project.getLocation() != null)
			dialog.setFilterPath(project.getLocation().toOSString());
		String file = dialog.open();
		if (file == null)
			return;
		IPath path = new Path(file);
		if (project != null && project.getLocation() != null && project.getLocation().isPrefixOf(path))
			path = path.removeFirstSegments(project.getLocation().segmentCount()).setDevice(null);
		programText.setText(path.toString());
	}

	private IProject getProject() {
		String name = projectText.getText().trim();
		return name.length() == 0 || !new Path(name).isValidSegment(name) ? null
				: ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Project and program always start empty here, whereas CDT's tab fills both in from the C
		// element of the current selection when there is one.
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""); //$NON-NLS-1$
		if ((flags & WANTS_TERMINAL) != 0)
			configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_USE_TERMINAL, true);
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			projectText.setText(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "")); //$NON-NLS-1$
			programText.setText(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "")); //$NON-NLS-1$
			if (terminalButton != null)
				terminalButton.setSelection(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_USE_TERMINAL, true));
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, projectText.getText().trim());
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, programText.getText().trim());
		if (terminalButton != null)
			configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_USE_TERMINAL, terminalButton.getSelection());
	}

	/** Valid when the project is an open C/C++ project and the program is given and exists. */
	public boolean isValid(ILaunchConfiguration configuration) {
		setErrorMessage(null);
		setMessage(null);
		IProject project = getProject();
		if (project == null) {
			setMessage("Project not specified"); //$NON-NLS-1$
			return false;
		}
		if (!project.exists() || !CoreModel.hasCNature(project)) {
			setErrorMessage("Project does not exist or is not a C/C++ project"); //$NON-NLS-1$
			return false;
		}
		String name = programText.getText().trim();
		if (name.length() == 0) {
			setMessage("Program not specified"); //$NON-NLS-1$
			return false;
		}
		IPath path = new Path(name);
		if (!path.isAbsolute())
			path = project.getFile(path).getLocation();
		// Only the file's existence is checked here, whereas CDT's tab also reports an error when
		// the program is not an executable it recognizes.
		if (path == null || !path.toFile().exists()) {
			setErrorMessage("Program does not exist"); //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
