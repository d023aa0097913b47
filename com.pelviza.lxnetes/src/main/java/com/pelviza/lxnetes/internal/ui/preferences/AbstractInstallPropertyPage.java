package com.pelviza.lxnetes.internal.ui.preferences;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.ui.PermissionsPanel;
import com.pelviza.workbench.ui.preferences.AbstractWorkbenchProperties;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.ui.CElementLabelProvider;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

@SuppressWarnings("restriction")
public abstract class AbstractInstallPropertyPage extends AbstractWorkbenchProperties {
	protected static final String OS_NAME = "Digi EL";	

	// Saved values
	public static boolean INSTALL_SELECTION = false; 
	/**
	 * These defaults are static, so every page instance of this class shares them.
	 */
	public static String INSTALL_PATH = "";
	public static int OWNER_PERMISSIONS = 7;
	public static int GROUP_PERMISSIONS = 5;
	public static int OTHER_PERMISSIONS = 5;

	protected Text installDirField;
	protected Button installPrjBrowse;
	protected Button installDirBrowse;

	protected Button installButton;

	// Saved values
	protected String installDir;
	protected boolean installSelection;

	protected PermissionsPanel panel;

	/**
	 * Constructor.
	 */
	public AbstractInstallPropertyPage() {
		super();
		panel = new PermissionsPanel();
	}

	@Override
	protected Control createContents(Composite parent) {
		// Create the root composite and set its layout
		Composite composite = new Composite(parent, SWT.NONE);
		applyDialogFont(composite);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		composite.setLayout(new GridLayout(3, false));
		
		// Add the install group contents
		addInstallGroup(composite);

		// Order matters. Saved values must be in place before loadPageValues copies them into the
		// controls. Validation runs last, so the message reflects the loaded state.
		initSavedValues();
		loadPageValues();

		setValid(checkState());

		return composite;
	}

	/**
	 * Adds the install selection button, install directory and browse button. 
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void addInstallGroup(Composite parent) {
		// Add selection for installing the application
		installButton = createCheckButton(parent, "Install build output file");
		GridData data = new GridData();
		data.horizontalSpan = 3;
		data.grabExcessHorizontalSpace = true;
		installButton.setLayoutData(data);
		installButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enablement is refreshed before revalidating. checkState reads the check button,
				// and unchecking it always makes the page valid.
				updateInstallGroup();
				setValid(checkState());
			}
		});
		
		// Add install directory
		Label label = createLabel(parent, "Install Directory:");
		data = new GridData();
		data.horizontalIndent = 20;
		label.setLayoutData(data);
		installDirField = createTextField(parent);
		installDirField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setValid(checkState());
			}
		});

		installDirBrowse = createBrowseButton(parent,
				"Select Install Directory", installDirField);

		// Create panel for permission data
		Composite panelComp = new Composite(parent, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		data.horizontalIndent = 20;
		panelComp.setLayoutData(data);
		panelComp.setLayout(new GridLayout());
		panel.createContents(panelComp);
		panel.setParent(this);
	}

	/**
	 * Handles the project button selection.
	 * 
	 * <p>
	 * Presents a dialog that allows the user to select a C project whose
	 * location is used as the installation directory.
	 * </p>
	 */
	protected void handleProjectButtonSelected() {
		ICProject project = chooseCProject();

		if ( project == null ) {
			return;
		}

		// Use the project location as install directory
		String projectName = project.getProject().getLocation().toOSString();

		installDirField.setText(projectName);
	}

	/**
	 * Presents a C project selection dialog to the user.
	 * 
	 * @return the ICProject selected
	 */
	@SuppressWarnings("rawtypes")
	protected ICProject chooseCProject() {
		ElementListSelectionDialog dialog;
		ICProject[] projects;
		ILabelProvider labelProvider = new CElementLabelProvider();

		// A model failure shows an error dialog and returns null. Cancelling also returns null, so
		// null means nothing was chosen.
		try {
			projects = getCProjects();
			dialog = new ElementListSelectionDialog(getShell(), labelProvider);
			dialog.setTitle("Project Selection");
			dialog.setMessage("Choose a project to install the application inside its rootfs:");
			dialog.setElements(projects);
		} catch ( CModelException e ) {
			IStatus status = new Status(IStatus.ERROR, "com.pelviza.lxnetes",
					1, e.getMessage(), null);
			ErrorDialog.openError(LxnetesPlugin.getDefault().getWorkbench()
					.getActiveWorkbenchWindow().getShell(),
					"Error", "Digi EL internal error", status);
			return null;
		}

		if ( dialog.open() != Window.OK ) {
			return null;
		}

		// Only the first chosen element is returned.
		return (ICProject) dialog.getFirstResult();
	}

	/**
	 * Returns a list of C projects in the current workspace.
	 * 
	 * @return a list of C projects in the current workspace
	 * @throws CModelException for any CDT internal errors
	 */
	protected ICProject[] getCProjects() throws CModelException {
		ICProject[] cProject = CoreModel.getDefault().getCModel().getCProjects();
		// The result is a new array, so callers can change it without touching the array the model
		// returned.
		ArrayList<ICProject> list = new ArrayList<ICProject>(cProject.length);
		for ( int i = 0; i < cProject.length; i++ ) {
			list.add(cProject[i]);
		}

		return list.toArray(new ICProject[list.size()]);
	}

	/**
	 * Returns the C project of the contents of the install directory field.
	 * 
	 * @return the C project of the contents of the install directory field
	 */
	protected ICProject getCProject() {
		String projectName = installDirField.getText().trim();
		// Blank or whitespace-only text returns null without a lookup.
		if ( projectName.length() < 1 ) {
			return null;
		}

		return CoreModel.getDefault().getCModel().getCProject(projectName);
	}

	/**
	 * Loads saved values into the entry fields.
	 */
	protected void loadPageValues() {
		installButton.setSelection(installSelection);

		updateInstallGroup();
	}

	/**
	 * Updates the install controls of the panel.
	 */
	protected void updateInstallGroup() {
		// Unchecking disables the field and its browse button but keeps their text.
		installDirField.setEnabled(getInstallSelection());
		installDirBrowse.setEnabled(getInstallSelection());

		panel.updatePermissionsPanel(getInstallSelection());

		// Each time the box is checked, the field is reset to the saved installDir and any edits
		// are discarded. installDir must not be null here, because SWT Text.setText rejects null.
		if ( getInstallSelection() ) {
			installDirField.setText(installDir);
		}
	}

	/**
	 * Returns whether the build output file must be installed or not.
	 * 
	 * @return {@code true} if the build output file must be installed, {@code
	 *         false} otherwise.
	 */
	protected boolean getInstallSelection() {
		// This reads the live widget, so it is only usable after addInstallGroup has run.
		return installButton.getSelection();
	}

	/**
	 * Returns the content of the install directory field.
	 * 
	 * @return the content of the install directory field.
	 */
	protected String getInstallDir() {
		return installDirField.getText().trim();
	}

	/**
	 * Returns the numeric value related with the owner permissions.
	 * 
	 * @return the numeric value related with the owner permissions.
	 */
	protected int getOwnerPermissions() {
		return panel.getOwnerPermissions();
	}

	/**
	 * Returns the numeric value related with the group permissions.
	 * 
	 * @return the numeric value related with the group permissions.
	 */
	protected int getGroupPermissions() {
		return panel.getGroupPermissions();
	}

	/**
	 * Returns the numeric value related with the 'other' permissions.
	 * 
	 * @return the numeric value related with the 'other' permissions.
	 */
	protected int getOtherPermissions() {
		return panel.getOtherPermissions();
	}

	/**
	 * Returns a composite of all permissions as a single string.
	 * 
	 * @return a composite of all permissions as a single string.
	 */
	protected String getPermissions() {
		return panel.getPermissions();
	}

	/**
	 * Checks the state of the entry fields and sets the error message accordingly.
	 * 
	 * @return {@code true} if the entry field values are correct and consistent, {@code false} otherwise.
	 */
	public boolean checkState() {
		// Nothing is checked while install is off, so the page is then always valid.
		if ( getInstallSelection() ) {
			if ( getInstallDir().length() < 1 ) {
				// The error is cleared first because a page shows its error message in place of a
				// normal message, which would hide this hint.
				setErrorMessage(null);
				setMessage("Install Directory must be specified.",
						IMessageProvider.INFORMATION);
				return false;
			}
			File file = new File(getInstallDir());
			// A missing directory is reported before the path-syntax check runs.
			if ( !file.exists() || !file.isDirectory() ) {
				setErrorMessage(getInstallDir() + " is not an existing directory.");
				return false;
			}
			
			IPath path = new Path("");
			if ( !path.isValidPath(getInstallDir()) ) {
				setErrorMessage(getInstallDir() + " is not an existing directory.");
				return false;
			}
		}
		// On success the page title becomes the message again.
		setErrorMessage(null);
		setMessage(getTitle());
		return true;
	}
}
