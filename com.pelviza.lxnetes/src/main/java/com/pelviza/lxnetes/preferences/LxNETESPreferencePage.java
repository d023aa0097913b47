/*
 * Builds the Digi EL environment preference page from the inherited environment, toolchain and
 * prefix groups plus a graphic window system group. Stored values are copied from the plugin into
 * fields, then pushed into the widgets. The auto-detect checkbox and the make-target field
 * revalidate the page on every change. performApply writes the widget values back through the
 * plugin's setters, and initDefaults fills the same fields from the plugin's default getters.
 */
package com.pelviza.lxnetes.preferences;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.ui.preferences.AbstractLxNETESPropertyPage;

import org.eclipse.jface.preference.IPreferenceStore;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class implements the Digi EL environment preferences page.
 */
public class LxNETESPreferencePage extends AbstractLxNETESPropertyPage implements IWorkbenchPreferencePage {

	private static final String WS_TOOLTIP = "The environment tries to detect if the desktop session is kde or gnome "+
											 "to set the configuration make target value to xconfig or gconfig. "+
											 "Under some Linux distributions the autodetection fails, in those cases "+
											 "the target needs to be entered by users.";
	private static final String CONFIG_TARGET_TOOLTIP = "Set the configuration make target value to xconfig ("+
														"for KDE) or gconfig (for Gnome). This will be invoked to configure the Digi EL project.";

	/** Auto detect checkbox button */
	protected Button autoDetectButton;
	/** Label for the text field */
	protected Label label;
	/** Text field to enter the make target to configure graphics */
	protected Text configTargetText;
	/** Whether auto detection is enabled */
	protected boolean autoDetection;
	/** Target to configure graphics */
	protected String configTarget;

	public LxNETESPreferencePage() {
		super();
		setDescription("Set Digi EL Environment Configuration:");
	}

	/**
	 * Binds the page to the plugin's preference store, the store that LxNETESPreferenceInitializer
	 * fills with defaults.
	 */
	public void init(IWorkbench workbench) {
		IPreferenceStore preferenceStore = LxnetesPlugin.getDefault().getPreferenceStore();
		setPreferenceStore(preferenceStore);
	}

	protected Control createContents(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		layoutData.grabExcessHorizontalSpace = true;
		composite.setLayoutData(layoutData);

		GridLayout layout = new GridLayout();
		// Three columns let each group span the full width, as the graphic group does with its
		// horizontal span of 3.
		layout.numColumns = 3;
		composite.setLayout(layout);

		applyDialogFont(composite);

		addLxNETESEnvironmentGroup(composite);
		
		addToolchainGroup(composite);
		
		addToolchainPrefixGroup(composite);

		createSpace(composite);
		
		addConfigTargetGroup(composite);

		// Order matters here: the groups must exist before loadPageValues touches their widgets,
		// initSavedValues must fill the fields loadPageValues reads, and validity is computed only
		// once the widgets hold the loaded values.
		initSavedValues();
		loadPageValues();

		setValid(checkState());

		// Context-sensitive help
		LxnetesPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, "com.pelviza.lxnetes.digiel_preferences"); //$NON-NLS-1$

		return composite;
	}

	/**
	 * Add Config target group, used to set Desktop, Window Manager
	 * or Graphic interface.
	 *
	 * @param parent Composite where to add the group.
	 */
	protected void addConfigTargetGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1);
		group.setLayoutData(gd);
		// Inside the group, two columns put the label and text field side by side, while the
		// checkbox spans both.
		GridLayout layout = new GridLayout(2, false);
		group.setLayout(layout);
		group.setText("Graphic Window System");

		autoDetectButton = createCheckButton(group, "Try to autodetect");
		autoDetectButton.setToolTipText(WS_TOOLTIP);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		autoDetectButton.setLayoutData(gd);
		// Toggling the checkbox first updates the enabled state and detected target, then
		// revalidates, so checkState sees the new text.
		autoDetectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateConfigGroup();
				setValid(checkState());
			}
		});

		label = createLabel(group, "Use the following make target \nfor graphic configuration:");
		gd = new GridData();
		gd.horizontalIndent = 20;
		label.setLayoutData(gd);
		label.setToolTipText(CONFIG_TARGET_TOOLTIP);
		configTargetText = createTextField(group);
		// Reuses the layout data createTextField already attached, only adding an indent.
		gd = (GridData) configTargetText.getLayoutData();
		gd.horizontalIndent = 10;
		configTargetText.setData(gd);
		configTargetText.setToolTipText(CONFIG_TARGET_TOOLTIP);
		// Each edit revalidates, so clearing the field while detection is off disables the page at
		// once.
		configTargetText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setValid(checkState());
			}
		});
	}

	/**
	 * Get whether the auto detection is selected or not.
	 *
	 * @return <code>true</code> if auto detection is selected,
	 * <code>false</code> otherwise.
	 */
	protected boolean getAutoDetectConfig() {
		return autoDetectButton.getSelection();
	}

	/**
	 * Get config target name.
	 *
	 * @return A <code>String</code> with config target name.
	 */
	protected String getConfigTarget() {
		// Trimming makes a whitespace-only entry count as empty in checkState.
		return configTargetText.getText().trim();
	}

	/**
	 * Update config group.
	 */
	protected void updateConfigGroup() {
		// The label and text field are editable only while auto-detection is off.
		label.setEnabled(!getAutoDetectConfig());
		configTargetText.setEnabled(!getAutoDetectConfig());
		if (getAutoDetectConfig()) {
			// When detection is switched on, the field is overwritten with the plugin's detected
			// value. When it is switched off again, that last value stays in the field for the
			// user to edit.
			configTarget = LxnetesPlugin.setDesktopProperty();
			configTargetText.setText(configTarget);
		}
	}

	/**
	 * @see com.pelviza.lxnetes.internal.ui.preferences.AbstractLxNETESPropertyPage#initDefaults()
	 */
	protected void initDefaults() {
		// Only fields are set here. The widgets show these values once loadPageValues runs.
		lxnetesDir	= LxnetesPlugin.getDefault().getDefaultLxNETESDirPreference();
		toolchainDir = LxnetesPlugin.getDefault().getDefaultToolchinDirPreference();
		architecture= LxnetesPlugin.getDefault().getDefaultArchitecturePreference();
		target 		= LxnetesPlugin.getDefault().getDefaultTargetPreference();
		separator 	= LxnetesPlugin.getDefault().getDefaultSeparatorPreference();
		autoDetection = LxnetesPlugin.getDefault().getDefaultAutoDetectConfigPreference();
		configTarget  = LxnetesPlugin.getDefault().getDefaultConfigTargetPreference();
	}

	/**
	 * @see com.pelviza.lxnetes.internal.ui.preferences.AbstractLxNETESPropertyPage#initSavedValues()
	 */
	protected void initSavedValues() {
		// Copies the values currently stored by the plugin into the fields shared with the
		// superclass and this page.
		lxnetesDir	= LxnetesPlugin.getDefault().getLxNETESDirPreference();
		toolchainDir = LxnetesPlugin.getDefault().getToolchinDirPreference();
		architecture= LxnetesPlugin.getDefault().getArchitecturePreference();
		target 		= LxnetesPlugin.getDefault().getTargetPreference();
		separator 	= LxnetesPlugin.getDefault().getSeparatorPreference();
		autoDetection= LxnetesPlugin.getDefault().getAutoDetectConfigPreference();
		configTarget = LxnetesPlugin.getDefault().getConfigTargetPreference();
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	protected void performApply() {
		// Values are read from the widgets, not from the fields, so unsaved edits on the page are
		// what get stored; the config target is stored trimmed.
		LxnetesPlugin.getDefault().setLxNETESDirPreference(getLxNETESEnvironmentPath());
		LxnetesPlugin.getDefault().setToolchinDirPreference(getToolChainPath());
		LxnetesPlugin.getDefault().setArchitecturePreference(getArchitecture());
		LxnetesPlugin.getDefault().setTargetPreference(getTarget());
		LxnetesPlugin.getDefault().setSeparatorPreference(getSeparator());
		LxnetesPlugin.getDefault().setAutoDetectConfigPreference(getAutoDetectConfig());
		LxnetesPlugin.getDefault().setConfigTargetPreference(getConfigTarget());
	}
	
	/**
	 * @see com.pelviza.lxnetes.internal.ui.preferences.AbstractLxNETESPropertyPage#loadPageValues()
	 */
	protected void loadPageValues() {
		super.loadPageValues();

		// Requires addConfigTargetGroup to have run, since it dereferences the widgets created
		// there.
		autoDetectButton.setSelection(autoDetection);
		label.setEnabled(!autoDetection);
		configTargetText.setEnabled(!autoDetection);
		configTargetText.setText(configTarget);
	}

	/**
	 * @see com.pelviza.lxnetes.internal.ui.preferences.AbstractLxNETESPropertyPage#checkState()
	 */
	public boolean checkState() {
		// A failure in the inherited checks returns at once, leaving the superclass's message in
		// place.
		boolean valid = super.checkState();
		if(!valid){
			return valid;
		}

		// With detection off and the field holding "  ", the trimmed text has length 0, so the
		// page is invalid and shows an information message rather than an error.
		if(!getAutoDetectConfig() && getConfigTarget().length() < 1) {
			setErrorMessage(null);
			setMessage("Target for graphic configuration cannot be empty", INFORMATION);
			return false;
		}

		// With detection on and nothing detected, the page stays valid and only reports that no
		// KDE or GNOME desktop was found.
		if(getAutoDetectConfig() && getConfigTarget().length() < 1) {
			setErrorMessage(null);
			setMessage("No KDE or GNOME Desktop", INFORMATION);
			return true;
		}

		// Clears any earlier error and restores the page's normal message.
		setErrorMessage(null);
		setMessage("Digi EL Configuration");
		return true;
	}

}
