package com.pelviza.lxnetes.build.ui.wizards;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.internal.ui.LxPrjConfig;
import com.pelviza.lxnetes.build.internal.ui.LxProjectComponentsPage;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Lxnetes build project creation page class.
 */
public abstract class LxNETESWizardNewProjectCreationPage extends WizardPage 
{
	/**
	 * Both the key filter on the name field and validatePage use this list. The tooltip and the
	 * error message spell the same characters out by hand, so keep all three in step. The space
	 * character at the end is also rejected.
	 */
	protected static final String NOT_VALID_CHARS = "\u00a1!\u00bf?@#$%^&()<>/\\|-=+\"[]{};',.~ ";
	protected static final String OS_NAME = "Digi EL";
	/**
	 * When true, the location is the workspace root, and the location field shows that root plus
	 * the project name.
	 */
	protected boolean useDefaults = true;

	private String initialProjectFieldValue;

	protected String initialLocationFieldValue;

	protected String customLocationFieldValue;
	
	protected Text projectNameField;
	protected Text locationPathField;
	
	protected Combo platformCombo;
	protected String[] platformList;
	
	LxProjectComponentsPage componentPage;
	LxPrjConfig config;

	/**
	 * Creates a new project creation wizard page.
	 * @param pageName 
	 * @param config 
	 */
	public LxNETESWizardNewProjectCreationPage(String pageName, LxPrjConfig config)
	{
		super(pageName);
		this.config = config;
		setPageComplete(false);
		this.customLocationFieldValue = "";
		// This abstract call runs from the superclass constructor, before any subclass field
		// initializers or constructor body have run.
		this.platformList = getPlatformList();
	}

    /**
     * Validates on every edit. The default location is only rewritten while the name is valid, and
     * setLocationForSelection also does nothing unless useDefaults is set.
     */
    private Listener nameModifyListener = new Listener() {
    public void handleEvent(Event e) {
		boolean valid = validatePage();
		setPageComplete(valid);

		// Set new location only if the project can be created in the default location
		if( valid )
			setLocationForSelection();
		}
	};
	
	private Listener locationModifyListener = new Listener() {
		public void handleEvent(Event e) {
			setPageComplete(validatePage());
		}
	};
	
	private Listener platformSelectionListener = new Listener() {
	public void handleEvent(Event e) {
		String platformSelected = platformCombo.getText();
		
		// Any non-empty text goes on to getPlatformName, including the "<Select one platform>"
		// placeholder at index 0. componentPage is dereferenced here, so this relies on user
		// selections only arriving after createControl has finished.
		if( platformSelected != null ) 
		{
			if ( ! platformSelected.equals("") ) {
				config.setProjectPlatform(LxnetesBuildPlugin.getDefault().getPlatformName(platformSelected));
				
				componentPage.refresh();
			}
		}
			
		setPageComplete(validatePage());
		}
	};
	
	/**
	 * Creates the top level control for this page under the given parent composite.
	 * 
	 * @param parent The parent to create the receiver's controls under
	 */
	public void createControl(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());

		initializeDialogUnits(parent);

		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createProjectNameGroup(composite);
		createProjectLocationGroup(composite);

		// Created after the name and location groups, yet validatePage dereferences it. This only
		// works because those groups set their initial text before adding their Modify listeners.
		componentPage = new LxProjectComponentsPage(config, this);
		componentPage.createControl(composite);

        // Show description on opening
		setPageComplete(validatePage());
		setErrorMessage(null);
		setMessage(null);
		setControl(composite);
		
		//Change help event
		LxnetesBuildPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(getControl(), "com.pelviza.lxnetes.build.new_lx_proj_wiz");
	}

	/**
	 * Creates from project group
	 * @param parent the parent composite
	 */
	private final void createProjectLocationGroup(Composite parent)
	{
		// project specification group
		Font font = parent.getFont();
		Group projectGroup = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projectGroup.setFont(font);
		projectGroup.setText("Project contents");

		// platform project specification widgets
		createPlatformGroup(projectGroup);
		
		// use default location check box
		final Button useDefaultsButton = new Button(projectGroup, SWT.CHECK | SWT.RIGHT);
		useDefaultsButton.setText("Use &default");
		useDefaultsButton.setSelection(useDefaults);
		useDefaultsButton.setFont(font);

		GridData buttonData = new GridData();
		buttonData.horizontalSpan = 3;
		useDefaultsButton.setLayoutData(buttonData);

		final Label locationLabel = new Label(projectGroup, SWT.NONE);
		locationLabel.setText("Project Path:");
		locationLabel.setFont(font);
		locationLabel.setEnabled(!useDefaults);

		// location entry field
		this.locationPathField = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		locationPathField.setLayoutData(data);
		locationPathField.setFont(font);
		locationPathField.setEnabled(!useDefaults);

		// browse button
		final Button browseButton = new Button(projectGroup, SWT.PUSH);
		browseButton.setFont(font);
		browseButton.setText("&Browse...");
		setButtonLayoutData(browseButton);
		browseButton.setEnabled(!useDefaults);
		
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleLocationBrowseButtonPressed();
			}
		});

		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				
				// Turning defaults on saves the typed custom path and shows the default. Turning
				// them off restores the saved path.
				useDefaults = useDefaultsButton.getSelection();
				browseButton.setEnabled(!useDefaults);
				locationPathField.setEnabled(!useDefaults);
				locationLabel.setEnabled(!useDefaults);
				
				if (useDefaults)
				{
					customLocationFieldValue = locationPathField.getText();
					setLocationForSelection();
				}
				else
				{
					locationPathField.setText(customLocationFieldValue);
				}
			}
		};
		useDefaultsButton.addSelectionListener(listener);

		// initialLocationFieldValue is only set by setInitialProjectName with a non-null name.
		// Otherwise the workspace root is shown.
		if (initialLocationFieldValue == null)
			this.locationPathField.setText(Platform.getLocation().toOSString());
		else 
			this.locationPathField.setText(initialLocationFieldValue);
			
		// Added after setText, so the initial value does not trigger validatePage before
		// componentPage exists.
		this.locationPathField.addListener(SWT.Modify, locationModifyListener);
	}
	
	protected abstract String[] getPlatformList();

	/**
	 * Creates group widgets that allows to select the build platform
	 * @param parent the parent composite
	 */
	private final void createPlatformGroup(Composite parent)
	{
		Font font = parent.getFont();
		// platform label
		Label projectLabel = new Label(parent, SWT.NONE);
		projectLabel.setText("Platform:");
		projectLabel.setFont(parent.getFont());

		// platform combo box
		platformCombo = new Combo(parent, SWT.READ_ONLY);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		platformCombo.setLayoutData(data);
		platformCombo.setFont(font);
		platformCombo.setItems(platformList);
		
		// The placeholder sits at index 0 and is selected, so the config has no platform until the
		// user picks one.
		platformCombo.add("<Select one platform>", 0);
		platformCombo.select(0);
		
		platformCombo.setFont(font);
		platformCombo.addListener(SWT.Selection, platformSelectionListener);
		
	}
	
	// widget creation helper methods ...............................................

	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	private final void createProjectNameGroup(Composite parent)
	{
	    // new project group
		Composite projectGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		projectGroup.setLayout(layout);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// new project label
		Label projectLabel = new Label(projectGroup, SWT.NONE);
		projectLabel.setText("&Project name:");
		projectLabel.setFont(parent.getFont());

		// new project name entry field
		this.projectNameField = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		projectNameField.setLayoutData(data);
		projectNameField.setFont(parent.getFont());
			
		// if project name has started, write it in the field.
		if(initialProjectFieldValue != null)
			projectNameField.setText(initialProjectFieldValue);			
		
		// Added after the initial setText for the same reason as the location listener.
		projectNameField.addListener(SWT.Modify, nameModifyListener);
		
		projectGroup.setToolTipText("The project name cannot have the characters \u00a1!\u00bf?@#$%^&()<>/\\|-=+\"[]{};',.~ <space>");
		
		projectNameField.addKeyListener(new KeyListener()
		{
			public void keyReleased(KeyEvent e)
			{
				// do nothing
			}
			
			public void keyPressed(KeyEvent e)
			{
				// This only blocks typed characters. Pasted text is not filtered, which is why
				// validatePage checks the list again.
				char c = e.character;
				
				if(NOT_VALID_CHARS.indexOf(c) != -1)
				{
					e.doit = false;
				}
			}
		});
	}

	/**
	 * Open an appropriate directory browser
	 */
	void handleLocationBrowseButtonPressed() {

		DirectoryDialog dialog = new DirectoryDialog(locationPathField.getShell(), SWT.OPEN);
		dialog.setMessage("Select the project contents directory.");

		String dirName = getProjectLocationFieldValue();
		if (!dirName.equals("")) { //$NON-NLS-1$
			File path = new File(dirName);
			if (path.exists())
				dialog.setFilterPath(new Path(dirName).toOSString());
		}

		String selectedDirectory = dialog.open();
		if (selectedDirectory != null
		    && selectedDirectory.length() != 0) {
		    	locationPathField.setText(selectedDirectory);
		    	customLocationFieldValue = selectedDirectory;
		    }

		// The result is unused. Page completeness is updated by the Modify listener that setText
		// fires when the text changes.
		validatePage();
	}
	
	/**
	 * Returns the current project location path as entered by
	 * the user, or its anticipated initial value. Note that if the default
	 * has been returned the path in a project description used to create a
	 * project should not be set.
	 * @return IPath the project location path or its anticipated initial value.
	 */
	public IPath getLocationPath() 
	{
		if(useDefaults)
		{
			// In default mode this is the workspace root itself, not root plus name, so it should
			// not be set as a description location.
			return Platform.getLocation();
		}
		else
		{
			// In custom mode the project lives in a folder named after it under the chosen
			// directory. completePath is applied again to a value that already went through it.
			return new Path(LxnetesPlugin.completePath(getProjectLocationFieldValue()) + getProjectName());
		}
	}

	/**
	 * Return a handle to the specificed project.
	 * @return the project handle
	 */
	public IProject getProjectHandle() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(this.getProjectName());
	}
	
	/**
	 * Returns the current project name as entered by
	 * the user, or its anticipated initial value.
	 * @return the project name or its anticipated initial value.
	 */
	public String getProjectName() {
		// Before createControl this returns the untrimmed-or-null initial value, so callers may
		// get null.
		if (projectNameField == null) {
			return initialProjectFieldValue;
		}
		return getProjectNameFieldValue();
	}
	
	/**
	 * Gets the project name as entered by the user.
	 * 
	 * @return the trimmed project name, or an empty string if the
	 *      name field has not been created
	 */
	private String getProjectNameFieldValue() {
		if (projectNameField == null) {
			return ""; //$NON-NLS-1$
		}

		return projectNameField.getText().trim();
	}

	/**
	 * Get the project location.
	 * @return the location of the project
	 */
	protected String getProjectLocationFieldValue() {

		if (locationPathField == null) {
			return ""; //$NON-NLS-1$
		}
		
		return LxnetesPlugin.completePath(locationPathField.getText().trim());
	}

	/**
	 * Set an initial name for the project.
	 */
	public void setInitialProjectName(String name) {
		if (name == null) {
			initialProjectFieldValue = null;
		} else {
			initialProjectFieldValue = name.trim();
			// The location is derived from the trimmed name. For example, the name " foo " under
			// workspace root /ws gives /ws/foo in OS form.
			initialLocationFieldValue = getDefaultLocationForName(initialProjectFieldValue);
		}
	}

	void setLocationForSelection() 
	{	
		if( useDefaults )
		{
			this.locationPathField.setText(getDefaultLocationForName(getProjectNameFieldValue()));
		}
	}

	/**
	 * Workspace root with the name appended, converted to the OS path form.
	 */
	protected String getDefaultLocationForName(String nameValue) 
	{
		String defaultLocation = null; // OS dependent value 
		
		IPath defaultPath = Platform.getLocation().append(nameValue);
		
		defaultLocation = defaultPath.toOSString();
		
		return defaultLocation;
	}

	/*
	 * see @DialogPage.setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			projectNameField.setFocus();
		}
	}
	
	/**
	 * Returns true if the project name entered is  
	 * valid  and false if it is not
	 * @return boolean
	 */
	public boolean validatePage() {

		// Checks run in order and the first failure wins. Empty fields use setMessage rather than
		// an error so a fresh page isn't shown in red.
		IWorkspace workspace = LxnetesBuildPlugin.getWorkspace();

		String projectFieldContents = getProjectNameFieldValue();
		if (projectFieldContents.equals("")) { //$NON-NLS-1$
			setErrorMessage(null);
			setMessage("Project name must be specified");
			return false;
		}

		IStatus nameStatus = workspace.validateName(projectFieldContents,
								    IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}
		
		boolean hasInvalidChar = false;
		for (int i = 0; i < projectFieldContents.length(); i++) {
			if (NOT_VALID_CHARS.indexOf(projectFieldContents.charAt(i)) != -1) {
				hasInvalidChar = true;
				break;
			}
		}
		if(hasInvalidChar){
			setErrorMessage("Project name cannot have the characters \u00a1!\u00bf?@#$%^&()<>/\\|-=+\"[]{};',.~ <space>");
			return false;
		}

		String locationFieldContents = getProjectLocationFieldValue();

		if (locationFieldContents.equals("")) { //$NON-NLS-1$
			setErrorMessage(null);
			setMessage("Project contents directory must be specified");
			return false;
		}

		// The empty Path serves only to reach isValidPath.
		IPath path = new Path(""); //$NON-NLS-1$
		if (!path.isValidPath(locationFieldContents)) {
			setErrorMessage("Invalid project contents directory");
			return false;
		}
		
		IPath projectPath = new Path(locationFieldContents);
		// Only custom locations are checked here. isPrefixOf is also true for the workspace root
		// itself, so choosing the root is rejected.
		if ((!useDefaults) && Platform.getLocation().isPrefixOf(projectPath)) {
			setErrorMessage("Project contents cannot be inside workspace directory");
			return false;
		}


		IProject handle = getProjectHandle();
		if (handle.exists()) {
			setErrorMessage("A project with that name already exists in the workspace.");
			return false;
		}
		
		if (!useDefaults())
		{
			IStatus locationStatus = workspace.validateProjectLocation(handle,getLocationPath());
			if (!locationStatus.isOK())
			{
				setErrorMessage(locationStatus.getMessage());
				return false;
			}
		}
		
		// An empty platform list blocks the page regardless of the other fields, and clears any
		// earlier prompt.
		if( platformList == null || platformList.length < 1 )
		{
			setErrorMessage("Verify the " + OS_NAME + " Environment path");
			setMessage(null);
			return false;
		}
		else if( config.getProjectPlatform() == null || config.getProjectPlatform().equals("") )
		{
			setErrorMessage("Select a platform for the project");
			return false;
		}
		
		// Component errors come last, and their message and error are copied as given.
		if (!componentPage.isValid())
		{
			setErrorMessage(componentPage.getErrorMessage());
			setMessage(componentPage.getMessage());
			return false;
		}

		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	/**
	 * Returns whether this page's location field is the default location
	 * 
	 * @return <code>true</code> if the location is the default, 
	 *  <code>false</code> otherwise
	 */
	public boolean useDefaults() 
	{
		return useDefaults;
	}
}
