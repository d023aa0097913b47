package com.pelviza.lxnetes.internal.ui.preferences;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.workbench.ui.preferences.AbstractWorkbenchProperties;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
public abstract class AbstractLxNETESPropertyPage extends AbstractWorkbenchProperties {
	protected static final String OS_NAME = "Digi EL";

	private static final String TOOLCHAIN_SUBDIRECTORY = "usr/bin";
	
	// Toolchain default values
	private final String[] ARCHITECTURES = { "arm", "i386", "host-arch", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private final String[] TARGETS = { "linux", "elf", "host-target", "" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	protected static final String TOOLCHAIN_TOOLTIP = "By default, the toolchain have to be the bin subdirectory relative\n to the directory where the environment was installed.\n If required, this can be modified to use, or test, different toolchains"; //$NON-NLS-1$
	
	protected Text LxNETESDirField;
	protected Text toolChainDirField;
	protected Text separatorField;

	protected Combo archCombo;
	protected Combo targetCombo;

	protected Button LxNETESDirBrowse;
	protected Button toolChainDirBrowse;
	
	// Saved values
	protected String lxnetesDir;
	protected String toolchainDir;
	protected String architecture;
	protected String target;
	protected String separator;

	/**
	 * Constructor.
	 */
	public AbstractLxNETESPropertyPage() {
		super();
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		composite.setLayout(layout);

		applyDialogFont(composite);

		// Add the 'Digi EL Environment' group contents
		addLxNETESEnvironmentGroup(composite);

		// Add the 'Toolchain' group contents
		addToolchainGroup(composite);

		// Add the 'Toolchain Prefix' group contents
		addToolchainPrefixGroup(composite);

		initSavedValues();
		loadPageValues();

		setValid(checkState());

		return composite;
	}

	/**
	 * Adds the 'Digi EL Environment' contents: location field and browse button.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void addLxNETESEnvironmentGroup(Composite parent) {
		createLabel(parent, "Digi EL Environment Path:");
		LxNETESDirField = createTextField(parent);
		LxNETESDirField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// When the Digi EL environment path changes, update the toolchain
				// path based on the new Digi EL environment path
				updateToolchain();
				setValid(checkState());
			}
		});
		LxNETESDirBrowse = createBrowseButton(parent,
				"Select Digi EL Environment Path", LxNETESDirField);
	}

	/**
	 * Adds the toolchain path field and browse button.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void addToolchainGroup(Composite parent) {
		Label label = createLabel(parent, "Toolchain Path:");
		label.setToolTipText(TOOLCHAIN_TOOLTIP);
		toolChainDirField = createTextField(parent);
		toolChainDirField.setToolTipText(TOOLCHAIN_TOOLTIP);
		toolChainDirField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				// When the toolchain path changes, revalidate the page
				setValid(checkState());
			}
		});
		toolChainDirBrowse = createBrowseButton(parent,
				"Select Toolchain Path", toolChainDirField);
	}

	/**
	 * Adds the toolchain prefix group: architecture, target, and separator.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void addToolchainPrefixGroup(Composite parent) {
		// Create a group for the Toolchain Prefix
		Group toolchainGroup = new Group(parent, SWT.NONE);
		toolchainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toolchainGroup.setText("Toolchain Prefix");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		toolchainGroup.setLayout(layout);
		// The group spans all three columns of the parent grid and grows horizontally only.
		toolchainGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));

		// Add the architecture group
		addArchitectureGroup(toolchainGroup);

		// Add the target group
		addTargetGroup(toolchainGroup);

		// Add the separator group
		addSeparatorGroup(toolchainGroup);
	}

	/**
	 * Adds the architecture field to the page.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void addArchitectureGroup(Composite parent) {
		Label architectureLabel = createLabel(parent, "Architecture:");
		// This cast relies on createLabel giving the label GridData layout data.
		GridData gd = (GridData) architectureLabel.getLayoutData();
		gd.horizontalIndent = 20;
		archCombo = createCombo(parent, 4);
		archCombo.setItems(ARCHITECTURES);
		archCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				setValid(checkState());
			}
		});
		archCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Runs on every edit. Text matching a known item selects that item. Any other
				// non-empty text replaces the last slot in both the array and the combo and is
				// then selected, so only one custom value exists at a time. Example: typing "mips"
				// gives {arm, i386, host-arch, mips} with index 3 selected.
				boolean found = false;

				String text = archCombo.getText();
				for ( int i = 0; i < ARCHITECTURES.length; i++ ) {
					if ( ARCHITECTURES[i].equals(text) ) {
						found = true;
						archCombo.select(i);
						break;
					}
				}

				// getArchitecture returns the selected item, not the typed text, so a custom value
				// only counts once it has been added here.
				if ( !found && !text.equals("") ) { //$NON-NLS-1$
					ARCHITECTURES[ARCHITECTURES.length - 1] = text;
					archCombo.remove(ARCHITECTURES.length - 1);
					archCombo.add(text, ARCHITECTURES.length - 1);
					archCombo.select(ARCHITECTURES.length - 1);
				}
				setValid(checkState());
			}
		});
	}

	/**
	 * Adds the target field group.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void addTargetGroup(Composite parent) {
		Label targetLabel = createLabel(parent, "Target:");
		GridData gd = (GridData) targetLabel.getLayoutData();
		gd.horizontalIndent = 20;

		targetCombo = createCombo(parent, 4);
		targetCombo.setItems(TARGETS);
		targetCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				setValid(checkState());
			}
		});
		targetCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Uses the same scheme as the architecture combo, with the last slot of TARGETS.
				boolean found = false;

				String text = targetCombo.getText();
				for ( int i = 0; i < TARGETS.length; i++ ) {
					if ( TARGETS[i].equals(text) ) {
						found = true;
						targetCombo.select(i);
						break;
					}
				}

				if ( !found && !text.equals("") ) { //$NON-NLS-1$
					TARGETS[TARGETS.length - 1] = text;
					targetCombo.remove(TARGETS.length - 1);
					targetCombo.add(text, TARGETS.length - 1);
					targetCombo.select(TARGETS.length - 1);
				}
				setValid(checkState());
			}
		});
	}

	/**
	 * Adds the separator field and its label.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	protected void addSeparatorGroup(Composite parent) {
		Label label = createLabel(parent, "Separator:");
		GridData gd = (GridData) label.getLayoutData();
		gd.horizontalIndent = 20;
		separatorField = createTextField(parent);
		separatorField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				setValid(checkState());
			}
		});
	}

	/**
	 * Loads saved values into the entry fields.
	 */
	protected void loadPageValues() {
		// Setting the environment path fires updateToolchain, which rewrites the toolchain field.
		// The saved toolchain path is therefore set afterwards so that it takes effect.
		LxNETESDirField.setText(lxnetesDir);
		toolChainDirField.setText(toolchainDir);
		
		// Update remaining controls
		archCombo.setText(architecture);
		targetCombo.setText(target);
		separatorField.setText(separator);
	}

	/**
	 * Returns the Digi EL environment path entry field.
	 * 
	 * @return the Digi EL environment path entry field.
	 */
	protected String getLxNETESEnvironmentPath() {
		return LxNETESDirField.getText().trim();
	}

	/**
	 * Returns the toolchain path entry field.
	 * 
	 * @return the toolchain path entry field.
	 */
	protected String getToolChainPath() {
		return toolChainDirField.getText().trim();
	}

	/**
	 * Returns the architecture field entry.
	 * 
	 * @return the architecture field entry.
	 */
	protected String getArchitecture() {
		// Returns an empty string when nothing is selected, which checkState treats as missing.
		if ( archCombo.getSelectionIndex() > -1 ) {
			return archCombo.getItem(archCombo.getSelectionIndex());
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Returns the target field entry.
	 * 
	 * @return the target field entry.
	 */
	protected String getTarget() {
		if ( targetCombo.getSelectionIndex() > -1 ) {
			return targetCombo.getItem(targetCombo.getSelectionIndex());
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Returns the separator field entry.
	 * 
	 * @return the separator field entry.
	 */
	protected String getSeparator() {
		return separatorField.getText().trim();
	}
	
	/**
	 * Updates the toolchain after the Digi EL environment has been changed by the user. The toolchain will be
	 * set based on the DEL environment version and relative to the Digi EL environment directory.
	 */
	protected void updateToolchain() {
		// The version is read character by character: the first character is the major and the
		// third is the minor. Examples: "5.4" gives x-tools/arm-cortex_a8-linux-gnueabi/bin, "5.2"
		// or "5" gives usr/bin, and "4.1" gives bin.
		String environmentVersion = LxnetesPlugin.getDefault().getDELVersion(getLxNETESEnvironmentPath());
		// This value is kept when neither the entered path nor the default environment yields a
		// version.
		String toolchainSubdirectory = "x-tools/arm-cortex_a8-linux-gnueabi/bin";
		if (environmentVersion == null || environmentVersion.length() == 0) {
			// No version found for the entered path, retrieve the default
			// environment version
			environmentVersion = LxnetesPlugin.getDefault().getDELVersion(null);
		}

		// If no version is known, the "x-tools" folder is kept as fallback
		if (environmentVersion != null && environmentVersion.length() > 0) {
			// If the version is higher or equal than 5.0
			if (environmentVersion.charAt(0) >= '5') {
				// If the version is higher than 5.2
				if (environmentVersion.charAt(0) > '5' || environmentVersion.length() > 2 && environmentVersion.charAt(2) > '2') {
					toolchainSubdirectory = "x-tools/arm-cortex_a8-linux-gnueabi/bin";
				} else {
					toolchainSubdirectory = TOOLCHAIN_SUBDIRECTORY;
				}
			} else {
				toolchainSubdirectory = "bin"; //$NON-NLS-1$
			}
		}
		// The subdirectory is appended to the completed environment path. Setting the text fires
		// the toolchain field's listener, which revalidates the page.
		toolChainDirField.setText(LxnetesPlugin.completePath(getLxNETESEnvironmentPath()) + toolchainSubdirectory);
	}

	/**
	 * Checks the state of the entry fields and sets the error message accordingly.
	 * 
	 * @return {@code true} if the entry field values are correct and consistent, {@code false} otherwise.
	 */
	public boolean checkState() {
		// Checks run in a fixed order: blank fields give informational messages, then directory
		// existence is checked, then path syntax. The first failure decides the message. The
		// separator is never checked, so it may be empty.
		if ( getLxNETESEnvironmentPath().length() < 1 ) {
			// The error is cleared so the informational message is shown.
			setErrorMessage(null);
			setMessage("Digi EL Environment path must be specified.", IMessageProvider.INFORMATION);
			return false;
		}
		if ( getToolChainPath().length() < 1 ) {
			setErrorMessage(null);
			setMessage("Toolchain path must be specified.", IMessageProvider.INFORMATION);
			return false;
		}

		if ( getArchitecture().length() < 1 ) {
			setErrorMessage(null);
			setMessage("Architecture must be specified.", IMessageProvider.INFORMATION);
			return false;
		}
		if ( getTarget().length() < 1 ) {
			setErrorMessage(null);
			setMessage("Target path must be specified.", IMessageProvider.INFORMATION);
			return false;
		}
		File file = new File(getLxNETESEnvironmentPath());
		if ( !file.exists() || !file.isDirectory() ) {
			setErrorMessage(getLxNETESEnvironmentPath() + " is not an existing directory.");
			return false;
		} else {
			file = new File(getToolChainPath());
			if ( !file.exists() || !file.isDirectory() ) {
				setErrorMessage(getToolChainPath() + " is not an existing directory.");
				return false;
			} else {
				IPath path = new Path("");
				if ( !path.isValidPath(getLxNETESEnvironmentPath()) ) {
					setErrorMessage(getLxNETESEnvironmentPath() + " is not an existing directory.");
					return false;
				} else {
					if ( !path.isValidPath(getToolChainPath()) ) {
						setErrorMessage(getToolChainPath() + " is not an existing directory.");
						return false;
					}
				}
			}
		}
		
		setErrorMessage(null);
		// On success the default page message is restored.
		setMessage("Digi EL Configuration");
		return true;
	}
}
