package com.pelviza.lxnetes.qt.ui.wizards;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.trolltech.qtcppproject.QtProjectPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Page used to configure some aspects 
 *  of the Qt compilation environment that could be different between
 *  different toolchains, like the Qt version. Allows the user to select
 *  the desired configuration values from a dialog. 
 *  
 *
 */
@SuppressWarnings("restriction")
public class EnvConfigPage extends WizardPage{
	/**
	 * Parent Composite panel.
	 * 
	 */
	private Composite composite;
	/**
	 * Qt toolchain selection controls.
	 * 
	 */
	protected Button defaultQtButton;
	protected Button selectQtButton;
	protected Combo platformCombo;
	/**
	 * Qt version configuration.
	 * 
	 */
	protected Combo qtVersionCombo;
	/**
	 * Boolean for Qt version selection.
	 * 
	 */
	protected boolean selectDefaultQt;
	/**
	 * Storage variables.
	 * 
	 */
	protected String platform;
	protected String qtVersion;
	/**
	 * Constructor.
	 * 
	 */
	public EnvConfigPage() {
		// The name passed here is not the one the wizard matches on. getName() is overridden to
		// return "Qt Version Configuration", and LxQtGuiProjectWizard routes pages by that string.
		super("envConfig");
	}
	/**
	 * Creates the wizard page.
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent) {
		// Layout
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		parent.setLayoutData(data);

		// Composite panel
		composite = new Composite(parent, SWT.NONE);
		data = new GridData(
				GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		// Grid
		GridLayout layout = new GridLayout();
		// Three columns on the outer grid, and the toolchain group spans two of them.
		layout.numColumns = 3;
		composite.setLayout(layout);

		// Apply the dialog font
		Dialog.applyDialogFont(composite);

		// Add controls
		addToolchainGroup(composite);

		// Init variables
		initValues();

		// Load page values
		loadPageValues();

		// Runs after both combos are filled. The Qt version combo then sits on its placeholder at
		// index 0, so the page always starts incomplete.
		setPageComplete(checkState());
	}
	/**
	 * Adds a new group controls an existing parent Qt toolchain group
	 * displaying compilation environment parameters corresponding to the 
	 * corresponding construction toolchain.
	 * 
	 * @param parent
	 */
	protected void addToolchainGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL, SWT.TOP,
				true, false,2,1));
		// Two columns: the default radio and the platform combo share the first row, while the
		// manual radio and the version row each span both columns.
		group.setLayout(new GridLayout(2, false));
		group.setText("Qt configuration");
		
		defaultQtButton = new Button(group, SWT.RADIO);
		defaultQtButton.setText("Use the default toolchain for ");
		defaultQtButton.setLayoutData(new GridData(GridData.FILL, 
				SWT.TOP, false, false));
		platformCombo = new Combo(group, SWT.READ_ONLY);
		platformCombo.setLayoutData(new GridData(GridData.FILL,
				SWT.TOP, true, false));
		// Add listener
		platformCombo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				platform = platformCombo.getText();
				// Update Qt selection
				updateQtSelection();
				// Update page complete flag
				setPageComplete(checkState());
			}
		});
		
		selectQtButton = new Button(group, SWT.RADIO);
		selectQtButton.setText("Select the toolchain manually ");
		selectQtButton.setLayoutData(new GridData(GridData.FILL, 
				SWT.TOP, true, false, 2, 1));

		Composite comp = new Composite(group, SWT.NONE); 
		comp.setLayoutData(new GridData(GridData.FILL, SWT.TOP,
				true, false, 2, 1));
		comp.setLayout(new GridLayout(3, false));

		Label label = new Label(comp, SWT.LEFT);
		label.setText("Qt version:");
		GridData data = new GridData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		label.setLayoutData(data);
		qtVersionCombo = new Combo(comp, SWT.READ_ONLY);
		qtVersionCombo.setLayoutData(new GridData(GridData.FILL,
				SWT.TOP, true, false));
		// Add modify listener
		qtVersionCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Stores the full preference name matching the combo text, not the short label
				// shown.
				qtVersion = getQtVersionFromCombo();
				setPageComplete(checkState());
			}
		});
		
		// Add selection listener
		defaultQtButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectDefaultQt = defaultQtButton.getSelection();
				platformCombo.setEnabled(selectDefaultQt);
				qtVersionCombo.setEnabled(!selectDefaultQt);
				setPageComplete(checkState());
			}
		});
	}
	/**
	 * Initialize class variables.
	 * 
	 */
	protected void initValues() {
		// Empty strings make both loaders fall back to the placeholder at index 0.
		selectDefaultQt = true;	
		platform = "";
		qtVersion ="";
	}
	/**
	 * Load initial values for list controls.
	 * 
	 */
	protected void loadPageValues() {			
		// Load default platforms		
		loadPlatforms(LxnetesPlugin.getDefault().getLxNETESDirPreference());
		// Load Qt versions
		loadQtVersions();
		// Update combo values
		updateQtVersionControls(selectDefaultQt);
	}
	/**
	 * This method is called to update the add the existing 
	 *  platforms in the project selection combo to platforms 
	 *  found in the project folder structure. 
	 * 
	 * @param lxnetesDir
	 */
	private void loadPlatforms(String lxnetesDir) {
		platformCombo.setItems(LxnetesBuildPlugin.getDefault().
				getPlatformCompleteNames(lxnetesDir));
		
		// The placeholder is inserted after setItems, so index 0 always means no platform.
		// updateQtSelection and checkState depend on this.
		platformCombo.add("<Select one platform>", 0);
		int index = -1;
		if(platform!=null && platform.length()>0) {
			index = platformCombo.indexOf(platform);
		}
		// Update index
		if(index==-1) {
			// [Select one platform]
			index = 0;
		}
		// Assign the preferred index
		platformCombo.select(index);
	}
	/**
	 * This method is called to update Qt selection combo with the Qt version
	 *  names in Digi EL plugin.
	 * 
	 */
	private void loadQtVersions() {
		Preferences prefs = QtProjectPlugin.getDefault().getPluginPreferences();
		// getInt yields 0 when the key is absent, leaving only the placeholder in the combo.
		int num = prefs.getInt("com.trolltech.qtcppproject.qtversioncount");
		// Because of this placeholder, updateQtSelection treats fewer than two items as no Qt
		// toolchains installed.
		qtVersionCombo.add("<Select one toolchain>", 0);
		for(int i = 0; i < num; i++) {
			String version = prefs.getString("com.trolltech.qtcppproject.qtversionname." + i);
			// Only the text between the first '[' and the next ']' is shown. "abc [xyz] d" shows
			// "xyz", while "abc []" and "abc [xyz" are skipped; a name without '[', such as the
			// default "Qt for Embedded Linux", is shown whole. Combo indices therefore do not
			// match preference indices.
			int startIndex = version.indexOf('[');
			if (startIndex >= 0) {
				int endIndex = version.indexOf(']', startIndex);
				if (endIndex >= 0) {										
					if(endIndex != (startIndex + 1)) {
						String name = version.substring(startIndex + 1, endIndex);
						qtVersionCombo.add(name);
					}
				}
			} else {
				qtVersionCombo.add(version);
			}
		}
		int index = -1;
		if(qtVersion!=null && qtVersion.length()>0) {
			index = platformCombo.indexOf(platform);
		}
		// Update index
		if(index==-1) {
			// [Select one Qt version]
			index = 0;
		}
		// Assign the preferred index
		qtVersionCombo.select(index);
	}
	/**
	 * Update default Qt selection controls.
	 * 
	 * @param defaultQt
	 */
	private void updateQtVersionControls(boolean defaultQt) {
		defaultQtButton.setSelection(defaultQt);
		selectQtButton.setSelection(!defaultQt);
		// Enable combos
		platformCombo.setEnabled(defaultQt);
		qtVersionCombo.setEnabled(!defaultQt);
	}
	/**
	 * This method is called in order to update the default Qt toolchain
	 *  combo based on the current Digi EL toolchain selection and the
	 *  currently installed Qt versions.
	 *  
	 */
	private void updateQtSelection() {
		// Check if we have installed Qt toolchains
		if(qtVersionCombo.getItemCount()<2) {
			// We dont have installed Qt toolchains
			return;
		}
		// Check if we must exit
		if(platformCombo.getSelectionIndex()==0) {
			// <Select one platform>. Select combo's default value.
			qtVersionCombo.select(0);
			return;
		}
		Preferences prefs = QtProjectPlugin.getDefault().getPluginPreferences();
		String version = LxnetesPlugin.getDefault().getDELVersion(LxnetesPlugin.getDefault().getLxNETESDirPreference());
		// Substring search over preference names. With no match, preference entry 0 supplies the
		// bin and include paths.
		String qtVersion = LxnetesBuildPlugin.DEFAULT_TOOLCHAIN;		
		int index = searchLxQtVersionIndex(qtVersion);
		if(index==-1) {
			index = 0;
		}
		// Assign preferred path values
		String binPath = prefs.getString("com.trolltech.qtcppproject.qtversionbinpath." + index);
		String includePath = prefs.getString("com.trolltech.qtcppproject.qtversionincludepath." + index);

		// Fall back to the default Digi EL version
		if (version == null || version.length() == 0) {
			version = LxnetesPlugin.getDefault().getDELVersion(null);
		}

		boolean isDEL57orGreater = false;

		// Check the Digi EL version
		if (version != null && version.length()>2 && LxnetesPlugin.isVersionAtLeast(version, 5, 7)) {
			String platformSelected = platformCombo.getText();
			String toolchain = LxnetesBuildPlugin.DEFAULT_TOOLCHAIN;

			if (platformSelected != null && platformSelected.length()>0) {
				toolchain = LxnetesBuildPlugin.getDefault().getPlatformToolchain(platformSelected);
			}
			int idx = qtVersionCombo.indexOf(qtVersion);
			// If the default entry's paths do not both contain the platform's toolchain, the first
			// other entry whose bin and include paths both contain it is used. idx is a combo
			// index, index a preference index.
			if (!binPath.contains(toolchain) || !includePath.contains(toolchain)) {
				String[] names = qtVersionCombo.getItems();
				for(int i=0; i < names.length; i++) {
					if(!names[i].equals(qtVersion)) {
						// Search again
						index = searchLxQtVersionIndex(names[i]);
						if(index!=-1) {
							binPath = prefs.getString("com.trolltech.qtcppproject.qtversionbinpath." + index);
							includePath = prefs.getString("com.trolltech.qtcppproject.qtversionincludepath." + index);
							if (binPath.contains(toolchain) && includePath.contains(toolchain)) {
								idx = i;
								break;
							}
						}
					}							 
				}
			}
			// Update index
			if(idx==-1) {
				// [Select one Qt version]
				idx = 0;
			}
			// Assign the preferred index
			qtVersionCombo.select(idx);
			isDEL57orGreater = true;
		}
		// Update Qt controls
		updateQtVersionControls(isDEL57orGreater && selectDefaultQt);
		// Update controls
		defaultQtButton.setEnabled(isDEL57orGreater);
		platformCombo.setEnabled(isDEL57orGreater && selectDefaultQt);
		// Update the selected Qt version
		qtVersion = getQtVersionFromCombo();
	}
	/**
	 * This method is called to search the index associated to the specified 
	 *  fragment.
	 * 
	 * @param fragment
	 * @return
	 */
	private int searchLxQtVersionIndex(String fragment) {
		// Returns the preference index of the first name containing the fragment, or -1.
		Preferences prefs = QtProjectPlugin.getDefault().getPluginPreferences();
		int index = -1;
		// Get Qt version count
		int num = prefs.getInt("com.trolltech.qtcppproject.qtversioncount");
		// Loop versions and verify the required one
		for(int i=0; i < num; i++) {
			String version = prefs.getString("com.trolltech.qtcppproject.qtversionname." + i);
			if(version.contains(fragment)) {
				index = i;
				break;
			}
		}
		return index;
	}
	/**
	 * This method is called to check the validity of the selected 
	 *  platform and Qt version.
	 * 
	 * @return
	 */
	public boolean checkState() {
		
		// Platform
		String platform = platformCombo.getText();
		// The platform is validated only in default mode.
		if(defaultQtButton.getSelection()) {
			if(!LxnetesBuildPlugin.getDefault().isValidPlatform(
					LxnetesBuildPlugin.getDefault().getPlatformName(platform),
					LxnetesPlugin.getDefault().getLxNETESDirPreference())) {
				setErrorMessage("Select a platform for the project");
				return false;
			}
		}
				
		// Qt version
		String qtVersion = qtVersionCombo.getText();
		// Index 0 is the placeholder, so it counts as no selection.
		if(qtVersion==null || qtVersion.length()==0 
				|| qtVersionCombo.getSelectionIndex()==0) {
			// Invalid Qt version
			setErrorMessage("Select a Qt version for the project");
			return false;
		}
		setErrorMessage(null);
		return true;
	}
	/**
	 * Page methods.
	 * 
	 */
	public String getName() {
		// LxQtGuiProjectWizard compares page names against this string to order pages. Changing it
		// breaks navigation.
		return "Qt Version Configuration";
	}
	public void dispose() {
		getControl().dispose();		
	}
	public Control getControl() {
		// The page's control is the inner composite, not the parent.
		return composite;
	}
	public String getDescription() {
		return "Select the Qt version for the project";
	}
	public Image getImage() {
		return getWizard().getDefaultPageImage();
	}
	public String getTitle() {
		return "Qt Gui Project";
	}
	public void performHelp() {				
	}
	/**
	 * These setters are no-ops; title, description and image come from the fixed getters.
	 */
	public void setDescription(String description) {				
	}
	public void setImageDescriptor(ImageDescriptor image) {				
	}
	public void setTitle(String title) {				
	}
	public void setVisible(boolean visible) {
		getControl().setVisible(visible);
	}
	/**
	 * This method is called to read Qt version complete name from selected string
	 *  in Qt selection combo.
	 * 
	 * @return
	 */
	private String getQtVersionFromCombo() {
		// Also assigns the field. If no name contains the text, the combo text itself is kept. An
		// empty text matches the first name, since every string contains "".
		qtVersion = qtVersionCombo.getText();
		Preferences prefs = QtProjectPlugin.getDefault().getPluginPreferences();
		// Get Qt version count
		int num = prefs.getInt("com.trolltech.qtcppproject.qtversioncount");
		for(int i = 0; i < num; i++) {
			String version = prefs.getString("com.trolltech.qtcppproject.qtversionname." + i);
			if (version.contains(qtVersion)) {
				qtVersion = version;
				break;
			}
		}	
		return qtVersion;
	}
	public String getQtVersion() {
		return qtVersion;
	}
}
