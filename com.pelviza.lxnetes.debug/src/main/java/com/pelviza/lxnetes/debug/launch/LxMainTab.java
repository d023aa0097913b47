/*
 * Extends the CDT main launch tab with a remote configuration group and an optional remote
 * transfer directory field. The group offers a radio choice between the plugin's current remote
 * configuration and one picked from a filtered, sorted table, plus a "New ..." button that opens a
 * device manager dialog. setDefaults seeds attributes from plugin state, initializeFrom pushes
 * stored attributes into the widgets, performApply writes the widgets back and resolves the chosen
 * configuration for architecture and host, and isValid checks the result. The static IP and
 * DEFAULT_TRANSFER_DIR are shared by every instance. The chosen name lives only in the label text
 * after LABEL_TEXT, and performApply reads the widgets directly, so createControl must run first.
 */
package com.pelviza.lxnetes.debug.launch;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.debug.LxnetesDebugPlugin;
import com.pelviza.lxnetes.debug.internal.ui.LxLaunchConfigurationConstants;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationType;
import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationsManager;
import com.pelviza.workbench.remoteConfiguration.internal.ui.remoteConfigurations.RemoteTargetsConfigurationDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.cdt.debug.mi.core.IGDBServerMILaunchConfigurationConstants;
import org.eclipse.cdt.launch.ui.CMainTab;
import org.eclipse.cdt.utils.ui.controls.ControlFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchViewerComparator;

public class LxMainTab extends CMainTab {
	/**
	 * Identifier returned by getId.
	 */
	public static final String TAB_ID = "com.pelviza.lxnetes.debug.DELAppLaunch.mainTab";
	
	// Default IP connection values
	private static String IP;
	
	// Inner class objects
	private class ListContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			return getAllRemoteConfigurations("com.pelviza.lxnetes.remoteConfigurationType.LxNETES");
		}

		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	}
	private class ListLabelProvider extends LabelProvider {
		/**
		 * Caches one Image per element so each descriptor creates its image only once. dispose
		 * releases them.
		 */
		private Map<Object, Image> fImages = new HashMap<Object, Image>();
		@Override
		public Image getImage(Object element) {
			Image image = fImages.get(element);
			// A null descriptor caches nothing, so the lookup is retried on the next call and null
			// is returned.
			if (image == null) {
				try {
					ImageDescriptor descriptor = ((IRemoteConfiguration)element).getType().getImageDescriptor();
					if (descriptor != null) {
						image = descriptor.createImage();
						fImages.put(element, image);
					}
				} catch (CoreException e) {
					LxnetesDebugPlugin.logError(null, e);
				}
			}
			return image;
		}

		@Override
		public String getText(Object element) {
			// For a configuration that exists and has CURRENT_CONFIGURATION set, " (current)" is
			// appended, so "board1" becomes "board1 (current)". If reading the attribute fails,
			// the error is logged and the plain name is shown. Elements that are not
			// configurations get null.
			if (element != null && element instanceof IRemoteConfiguration) {
				try {
					if (((IRemoteConfiguration)element).exists() && ((IRemoteConfiguration)element).getAttribute("com.pelviza.workbench.remoteConfiguration.CURRENT_CONFIGURATION", false))
						return new StringBuilder(String.valueOf(((IRemoteConfiguration)element).getName())).append(" (current)").toString(); 
				} catch (CoreException e) { 
					LxnetesDebugPlugin.logError(null, e);
				}
				return ((IRemoteConfiguration)element).getName();
			}
			return null;
		}

		@Override
		public void dispose() {
			Iterator<Image> images = fImages.values().iterator();
			while (images.hasNext()) {
				Image image = images.next();
				image.dispose();
			}
		}
	}
	private class ListFilter extends ViewerFilter {
		/**
		 * Keeps an element only when it is an IRemoteConfiguration whose type resolves, that is
		 * not marked private, and that is marked valid. Any read failure leaves the defaults in
		 * place, so the element is rejected.
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			IRemoteConfigurationType type = null;
			IRemoteConfiguration config = null;
			if (element instanceof IRemoteConfiguration) {
				config = (IRemoteConfiguration)element;
				try {
					type = config.getType();
				} catch (CoreException e) {}
			}
			boolean priv = false;
			boolean current = false;
			boolean valid = false;
			if (config != null) {
				try {
					priv = config.getAttribute("com.pelviza.workbench.remoteConfiguration.private", false);
					// Show only valid configurations.
					valid = config.getAttribute("com.pelviza.workbench.remoteConfiguration.VALID_REMOTE_CONFIGURATION", false);
				} catch (CoreException e) {}
			}
			if (type != null) return (!(priv) & !(current) & valid);
			return false;
		}
	}
	
	// Widgets
	private Label configNameLabel;
	/**
	 * The two radio buttons, the list, the label and the New button are created in extendMainTab
	 * and stay null until createControl runs.
	 */
	private Button defConfig;
	private Button selectConfig;
	private Button newConfigButton;
	private TableViewer listViewer;

	// Booleans
	private boolean overrideConfiguration = false;
	
	/**
	 * Decides whether createControl adds the transfer directory field. When false,
	 * transferDirField stays null and the transfer directory methods return early.
	 */
	protected boolean transferOptions  = true;
	
	// Transfer source final directory.
	private static String DEFAULT_TRANSFER_DIR = null;
	private Text transferDirField;
	
	/**
	 * The name is recovered as label text after this prefix via substring(LABEL_TEXT.length()), so
	 * the label must always start with it. For example, "Remote Configuration name: rpi" gives
	 * "rpi".
	 */
	private static final String LABEL_TEXT = "Remote Configuration name: ";
	
	/**
	 * Passes 1 to CMainTab. The boolean constructor maps true to 1 and false to 0.
	 */
	public LxMainTab() {
		this(1);
	}

	/**
	 * @param terminalOption
	 */
	public LxMainTab(boolean terminalOption) {
		this(terminalOption ? 1 : 0);
	}

	/**
	 * @param flags
	 */
	public LxMainTab(int flags) {
		super(flags);
		this.transferOptions = true;
	}
	
	@Override
	public String getId() {
	    return TAB_ID;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cdt.launch.ui.CMainTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// The parent's controls come first, then the help context, then an optional spacer and
		// transfer directory field, then a spacer and the remote configuration group. Each is
		// appended below the one before.
		super.createControl(parent);
		
		LxnetesDebugPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(getControl(), "com.pelviza.lxnetes.debug.remote_run_dbg_main"); //$NON-NLS-1$

		// Create the transfer directory field.
		if(transferOptions) {
			createVerticalSpacer((Composite)getControl(), 1);
			createFinalTransferDirectory((Composite)getControl(), 1);
		}

		createVerticalSpacer((Composite)getControl(), 1);
		extendMainTab((Composite)getControl());
	}
	
	/**
	 * Does not read config. It only refreshes the shared default transfer directory and IP from
	 * plugin state.
	 */
	private void initializeValues(final ILaunchConfiguration config) {
		// Initialize transfer directory value.
		initTransferDir();
		IP = LxnetesPlugin.getDefault().getCurrentIPHost();
		if(IP == null) IP = "";
	}

	/**
	 * Initialize the widgets with values
	 * coming from the current launch configuration.
	 */
	@Override
	public void initializeFrom(final ILaunchConfiguration config) {
		// updateUseCurrentConfiguration must run before updateRemoteConfigName, because the latter
		// reads defConfig's selection to choose between the stored name and the plugin's current
		// one. updateTransferFile runs last, so the stored directory replaces any value set
		// through list selection listeners.
		super.initializeFrom(config);
		
		initializeValues(config);
		
		// Use current configuration value
		updateUseCurrentConfiguration(config);
		// Remote Configuration name
		updateRemoteConfigName(config);
		// Override selection value
		updateOverrideSelection(config);
		
		// Transfer directory
		updateTransferFile(config);
	}

	/*
	 * Current Configuration Radio Group.
	 */
	/**
	 * @param config
	 */
	protected void updateUseCurrentConfiguration(final ILaunchConfiguration config) {
		// Does nothing until the controls exist. A missing attribute counts as "use current". The
		// list, New button and label are enabled only for the select option.
		if (defConfig != null && selectConfig != null) {
			boolean currentConfig = true;
			try {
				currentConfig = config.getAttribute(LxLaunchConfigurationConstants.ATTR_USE_CURRENT_REMOTE_CONFIG, currentConfig);
			} catch (CoreException e) { 
				LxnetesDebugPlugin.logError("", e);
			}
			defConfig.setSelection(currentConfig);
			selectConfig.setSelection(!currentConfig);
			listViewer.getControl().setEnabled(!currentConfig);
			newConfigButton.setEnabled(!currentConfig);
			configNameLabel.setEnabled(!currentConfig);
		}
	}

	/**
	 * @param config
	 */
	protected void updateRemoteConfigName(final ILaunchConfiguration config) {
		IRemoteConfiguration remoteConfig;
		// With the select option the stored name is used. With the current option the stored name
		// is ignored and the plugin's current name is used, with null becoming "". The stored
		// configuration is selected only if it resolves. setSelection notifies the viewer's
		// selection listeners, which runs updateSelectedConfiguration.
		if (configNameLabel != null) {
			// Remote Configuration name
			String remoteConfigName = "";
			try {
				if(!defConfig.getSelection())
					remoteConfigName = config.getAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_CONFIGURATION_NAME, remoteConfigName);
			} catch (CoreException e) { 
				LxnetesDebugPlugin.logError("", e);
			}
			if (remoteConfigName.equals("") && defConfig.getSelection())
				remoteConfigName = LxnetesPlugin.getDefault().getCurrentConfigurationName();

			if (remoteConfigName == null) remoteConfigName = "";
			configNameLabel.setText(LABEL_TEXT + remoteConfigName);
			listViewer.setInput(getAllRemoteConfigurations("com.pelviza.lxnetes.remoteConfigurationType.LxNETES"));
			if(!defConfig.getSelection()) {
				remoteConfig = getRemoteConfiguration(remoteConfigName);
				if(remoteConfig != null) {
					StructuredSelection selection = new StructuredSelection(getRemoteConfiguration(remoteConfigName));
					listViewer.setSelection(selection, true);
				}
			}
		}
	}

	/**
	 * @param config
	 */
	protected void updateOverrideSelection(final ILaunchConfiguration config) {
		// Only updates the field. No widget shows it.
		try {
			overrideConfiguration = config.getAttribute(LxLaunchConfigurationConstants.ATTR_OVERRIDE_CONNECTION, overrideConfiguration);
		} catch (CoreException e) { 
			LxnetesDebugPlugin.logError("", e);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.launch.ui.CLaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	@Override
	public void setDefaults(final ILaunchConfigurationWorkingCopy config) {
		super.setDefaults(config);

		// Defaults to the current configuration option only when the plugin has one.
		config.setAttribute(LxLaunchConfigurationConstants.ATTR_USE_CURRENT_REMOTE_CONFIG, LxnetesPlugin.getDefault().getCurrentConfiguration() != null);
		
		// Must run before the attributes below so that IP and DEFAULT_TRANSFER_DIR hold fresh
		// values when they are written.
		initializeValues(config);

		// Initialize Remote Configuration attributes with current values.
		config.setAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_CONFIGURATION_NAME, LxnetesPlugin.getDefault().getCurrentConfigurationName());
		config.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_REMOTE_TCP, LxLaunchConfigurationConstants.USE_TCP_DEFAULT);
		config.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_HOST, IP);
		// Port attributes are stored as strings, hence the appended "".
		config.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_PORT, LxLaunchConfigurationConstants.GDB_APP_CONNECTION_PORT_DEFAULT+"");
		config.setAttribute(LxLaunchConfigurationConstants.ATTR_HOST_CONSOLE_SERIAL_PORT, "/dev/ttyS1");
		config.setAttribute(LxLaunchConfigurationConstants.ATTR_HOST_SERIAL_PORT_SPEED, "38400");
		
		// Update Transfer File settings.
		setDefaultTransferFile(config);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cdt.launch.ui.CMainTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	@Override
	public void performApply(final ILaunchConfigurationWorkingCopy config) {
		// Reads configNameLabel, defConfig and the list widgets directly, so the controls must
		// exist.
		super.performApply(config);

		// Process Factory Id
		config.setAttribute("process_factory_id", "com.pelviza.lxnetes.debug.ui.remoteProcessFactory");
		
		// Host name attributes
		config.setAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_CONFIGURATION_NAME, configNameLabel.getText().substring(LABEL_TEXT.length()));
		config.setAttribute(LxLaunchConfigurationConstants.ATTR_USE_CURRENT_REMOTE_CONFIG, defConfig.getSelection());

		// Stays "auto" when the name does not resolve to a configuration or reading PROCESSOR_ARCH
		// fails.
		String arch = "auto";
		IRemoteConfiguration remoteConfig = getRemoteConfiguration(configNameLabel.getText().substring(LABEL_TEXT.length()));

		if(remoteConfig != null) {
			try {
				arch = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROCESSOR_ARCH", arch);
			} catch (CoreException e) {
				LxnetesDebugPlugin.logError("", e);
			}
		}
		config.setAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_TARGET_ARCH, arch);
	
		// The USE_DEFAULT_CONNECTION flag is read from the working copy, not from a widget. When
		// set, the host comes from the resolved configuration: IP_SELECTION (true if missing)
		// picks IP_ADDRESS, and otherwise HOST_NAME is used, for example HOST_NAME "board" becomes
		// ATTR_HOST "board". Each falls back to the static IP.
		boolean useDef = LxLaunchConfigurationConstants.USE_DEFAULT_CONNECTION_VAL_DEFAULT;
		// Update IP Connection if Default Connection is selected.
		try {
			useDef = config.getAttribute(LxLaunchConfigurationConstants.ATTR_USE_DEFAULT_CONNECTION, useDef);
		} catch (CoreException e) { 
			LxnetesDebugPlugin.logError("", e);
		}
		if(useDef) {			
			
			// This local variable shadows the static field so that configuration values never
			// overwrite the shared default.
			String IP = LxMainTab.IP;
			if(remoteConfig != null) {
				try {
					boolean ipConfig = true;
					ipConfig = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_SELECTION", ipConfig);
					if(ipConfig) IP = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.IP_ADDRESS", IP);
					else IP = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.HOST_NAME", IP);
				} catch (CoreException e) { 
					LxnetesDebugPlugin.logError("", e);
				}
			}
			config.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_HOST, IP);
			config.setAttribute(LxLaunchConfigurationConstants.ATTR_TCP_CONNECTION_PORT, LxLaunchConfigurationConstants.TCP_CONNECTION_PORT_DEFAULT+"");
			config.setAttribute(LxLaunchConfigurationConstants.ATTR_HOST_CONSOLE_SERIAL_PORT, "/dev/ttyS1");
			config.setAttribute(LxLaunchConfigurationConstants.ATTR_HOST_SERIAL_PORT_SPEED, "38400");
		} 
		
		// Same pattern for the GDB port: when the default flag is set, the default port replaces
		// whatever is stored.
		useDef = LxLaunchConfigurationConstants.USE_DEFAULT_GDB_CONNECTION_VAL_DEFAULT;
		// Update Port if Default Port is selected.
		try {
			useDef = config.getAttribute(LxLaunchConfigurationConstants.ATTR_USE_DEFAULT_GDB_CONNECTION, useDef);
		} catch (CoreException e) { 
			LxnetesDebugPlugin.logError("", e);
		}
		if(useDef) {
			config.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_PORT, LxLaunchConfigurationConstants.GDB_APP_CONNECTION_PORT_DEFAULT+"");
		}
		
		// Update Transfer File settings.
		performTransferFileDirectory(config);
	}
	
	/**
	 * Create the remote transfer directory field.
	 */
	protected void createFinalTransferDirectory(final Composite parent, final int colSpan) {
		// Single-column grid with zero margins, spanning colSpan columns of the parent.
		Composite transComp;
		transComp = new Composite(parent, SWT.NONE);
		GridLayout projLayout = new GridLayout(1, false);
		projLayout.marginHeight = 0;
		projLayout.marginWidth = 0;
		transComp.setLayout(projLayout);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, colSpan, 1);
		transComp.setLayoutData(gd);
		// Label
		Label transferLabel = new Label(transComp, SWT.NONE);
		transferLabel.setText("Remote Transfer Directory:");
		gd = new GridData();
		gd.horizontalSpan = 2;
		transferLabel.setLayoutData(gd);
		// Text box
		transferDirField = new Text(transComp, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		transferDirField.setLayoutData(gd);
		// Each edit refreshes the dialog, which re-runs isValid, so an empty field is flagged at
		// once.
		transferDirField.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent evt) {
				updateLaunchConfigurationDialog();
			}
		});
	}
	
	/**
	 * Sets the default transfer directory to the NFS mount point if NFS is the
	 * default file transfer system, or to /tmp otherwise.
	 */
	private void initTransferDir() {
		// Uses the plugin's NFS mount point when NFS is the default transfer system and the mount
		// point is not null. In every other case it uses "/tmp".
		boolean useNFS = LxnetesPlugin.getDefault().isNFSDefaultFileTransferSys();
		// Get NFS Mount Point
		if(useNFS) DEFAULT_TRANSFER_DIR = LxnetesPlugin.getDefault().getCurrentNFSMountPoint();
		
		if(DEFAULT_TRANSFER_DIR == null || !useNFS)
			DEFAULT_TRANSFER_DIR = "/tmp";
	}

	/**
	 * @param config
	 */
	private void setDefaultTransferFile(final ILaunchConfigurationWorkingCopy config) {
		// Remote files transfer directory.
		config.setAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_TRANSFER_DIR, DEFAULT_TRANSFER_DIR);		
	}
	
	/**
	 * @param config
	 */
	protected void updateTransferFile(ILaunchConfiguration config) {
		// Falls back to DEFAULT_TRANSFER_DIR when the attribute is absent.
		if (transferDirField == null) return;
		
		try {
			transferDirField.setText(config.getAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_TRANSFER_DIR, DEFAULT_TRANSFER_DIR));
		} catch (CoreException e) {
			LxnetesDebugPlugin.logError("", e);
		}
	}
	
	/**
	 * @param config
	 */
	private void performTransferFileDirectory(ILaunchConfigurationWorkingCopy config) {
		// Stores the trimmed text, so " /tmp " is saved as "/tmp".
		if(transferDirField == null) return;
		// Files transfer directory.
		config.setAttribute(LxLaunchConfigurationConstants.ATTR_REMOTE_TRANSFER_DIR, transferDirField.getText().trim());		
	}
	
	/**
	 * @param parent
	 */
	protected void extendMainTab(final Composite parent) {
		// Create a panel for the group.
		Group group = ControlFactory.createGroup(parent,"Remote Configuration", 3);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// SWT sends selection events to both radio buttons when the choice changes. This listener
		// therefore runs for either change and passes the new state, while selectConfig's listener
		// only refreshes the dialog.
		defConfig = ControlFactory.createRadioButton(group, "Current Remote Configuration", "defaultConfiguration", new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateSelectedConfiguration(defConfig.getSelection());
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		defConfig.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		selectConfig = ControlFactory.createRadioButton(group, "Select Remote Configuration", "selecAnotherConfig", new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateLaunchConfigurationDialog();
			}
			public void widgetDefaultSelected(SelectionEvent e) {	
			}
		});
		selectConfig.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		createListControls(group);
	}

	/**
	 * Controls for the list that show the available remote configurations.
	 * @param parent The group of the tab.
	 */
	private void createListControls(Composite parent) {
		Composite listComposite = new Composite(parent, SWT.NONE);
		listComposite.setLayout(new GridLayout(1, false));
		listComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		// SWT.SINGLE allows one selection, which updateSelectedConfiguration reads as the first
		// element.
		listViewer = new TableViewer(listComposite, SWT.BORDER | SWT.SINGLE);
		listViewer.getTable().setFont(parent.getFont());
		listViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		listViewer.getTable().setBackground((listViewer.getTable().getBackground()));
		//Set the content provider
		listViewer.setContentProvider(new ListContentProvider());
		//Set the label provider
		listViewer.setLabelProvider(new ListLabelProvider());
		//Sort with WorkbenchViewerComparator
		listViewer.setComparator(new WorkbenchViewerComparator());
		//Establish the viewer filter
		listViewer.addFilter(new ListFilter());
		//Add listener to the viewer
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			// Reapplies the current radio state. With the current option the list selection does
			// not affect the label.
			public void selectionChanged(SelectionChangedEvent event) {
				updateSelectedConfiguration(defConfig.getSelection());
			}
		});
		
		// Create the label for the Remote Configuration name
		configNameLabel = ControlFactory.createLabel(parent, "");
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		data.horizontalIndent = 20;
		configNameLabel.setLayoutData(data);

		// Create the New button
		newConfigButton = ControlFactory.createPushButton(parent, "New ..."); //$NON-NLS-1$
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.widthHint = 105;
		newConfigButton.setLayoutData(data);
		newConfigButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				// Reuses an already visible dialog rather than opening a second one. In either
				// case the list input is then reset so that new configurations appear.
				RemoteTargetsConfigurationDialog dialog = RemoteTargetsConfigurationDialog.getCurrentlyVisibleRemoteConfigurationDialog();
				if(dialog == null) {
					dialog = new RemoteTargetsConfigurationDialog(getShell(), "Device Manager");
					dialog.open();
				}
				listViewer.setInput(getAllRemoteConfigurations("com.pelviza.lxnetes.remoteConfigurationType.LxNETES"));
			}
		});
	}
	
	/**
	 * Updates the Remote Configuration Name according to the default or selected option.
	 * @param def boolean that represents if default remote configuration.
	 */
	private void updateSelectedConfiguration(boolean def) {
		// Enables the list widgets only for the select option, then recomputes the shared default
		// transfer directory before choosing the label and directory.
		configNameLabel.setEnabled(!def);
		configNameLabel.setEnabled(!def);
		newConfigButton.setEnabled(!def);
		listViewer.getControl().setEnabled(!def);
		
		// Initialize transfer directory value.
		initTransferDir();
		
		if(def) { // Default option
			// Update label according to default Remote Configuration.
			String name = LxnetesPlugin.getDefault().getCurrentConfigurationName();
			// When the plugin has no current name, the label keeps its previous text.
			if (name != null) configNameLabel.setText(LABEL_TEXT + name);
			if(transferDirField != null) transferDirField.setText(DEFAULT_TRANSFER_DIR);
		} else { // Select Another option
			IStructuredSelection sel = (IStructuredSelection) listViewer.getSelection();
			if(sel != null && sel.getFirstElement() != null) {
				IRemoteConfiguration configuration = (IRemoteConfiguration)sel.getFirstElement();
				configNameLabel.setText(LABEL_TEXT + configuration.getName());
				// Update Transfer File Directory value based on configuration.
				try {
					// NFS_AS_DEFAULT_SYSTEM counts as true if missing, and the mount point
					// defaults to "". If NFS is off, "/tmp" is used. An empty mount point is not
					// null, so it leaves the field empty and isValid then reports that the
					// directory must be defined. A read failure clears the field.
					boolean useNFS = configuration.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_AS_DEFAULT_SYSTEM", true);
					// Get NFS Mount Point
					if(useNFS) DEFAULT_TRANSFER_DIR = configuration.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.NFS_MOUNT_POINT", "");
					
					if(DEFAULT_TRANSFER_DIR == null || !useNFS)
						DEFAULT_TRANSFER_DIR = "/tmp";
					
					if(transferDirField != null) transferDirField.setText(DEFAULT_TRANSFER_DIR);
				} catch (CoreException e) {
					if(transferDirField != null) transferDirField.setText("");
				}
			} else { // No configuration selected, so label must be empty.
				// Only the prefix remains, which isValid reads as "A Remote Configuration must be
				// selected."
				configNameLabel.setText(LABEL_TEXT);
			}
		}
		// Refreshes the dialog so validation reflects the new name and directory.
		updateLaunchConfigurationDialog();
	}
	
	/**
	 * Returns all the available remote configurations of the 
	 * remote configuration type specified in parameter.
	 * @param remoteConfigurationType String Id of the remote configuration type.
	 * @return The registered remote configurations for the specified type.
	 */
	private IRemoteConfiguration[] getAllRemoteConfigurations(String remoteConfigurationType) {
		// An unknown type or a failed query yields an empty array, so the table simply shows no
		// entries.
		RemoteConfigurationsManager mng = RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager();
		IRemoteConfigurationType type = mng.getRemoteConfigurationType(remoteConfigurationType);
		if (type != null) {
			try {
				return mng.getRemoteConfigurations(type);
			} catch (CoreException e) {}
		}
		return new IRemoteConfiguration[0];
	}
	
	/**
	 * Obtains the Remote Configuration with the specified name.
	 * @param name The name of the remote configuration.
	 * @return The remote configuration if exists; null otherwise.
	 */
	private IRemoteConfiguration getRemoteConfiguration(String name) {
		// performApply and isValid treat a null result as "no such configuration".
		return LxnetesDebugPlugin.getDefault().getRemoteConfiguration(name);
	}
	
	@Override
	public void dispose() { 
		super.dispose();
	}
	
	@Override
	public boolean isValid(ILaunchConfiguration config) {
		// The checks run in order: the parent's, a non-empty transfer directory, then either a
		// named, existing and valid selected configuration or a plugin current configuration. Each
		// failure sets an error message and returns false. Only full success clears both messages.
		boolean valid = super.isValid(config);
		if (valid) {
			if(transferDirField != null) {
				String transferDir = transferDirField.getText().trim();
				if(transferDir.length() == 0) {
					setErrorMessage("Remote Transfer Directory must be defined.");
					return false;
				}
			}
			
			if(selectConfig.getSelection()) { // Select Remote Configuration option.
				String configName = configNameLabel.getText().substring(LABEL_TEXT.length()).trim();
				if(configName.length() > 0) {
					IRemoteConfiguration remoteConfig = getRemoteConfiguration(configName);
					if(remoteConfig != null) {
						// Verify if remote configuration is a valid configuration.
						boolean rValid = false;
						try {
							// A failed attribute read counts as not valid.
							rValid = remoteConfig.getAttribute("com.pelviza.workbench.remoteConfiguration.VALID_REMOTE_CONFIGURATION", false);
						} catch (CoreException e) {}
						if(!rValid) {
							setErrorMessage("Remote Configuration \"" + configName + "\" is not valid");
							setMessage(null);
							return false;
						}
					} else {
						setErrorMessage("Remote Configuration \"" + configName + "\" does not exist");
						setMessage(null);
						return false;
					}
				} else {
					setErrorMessage("A Remote Configuration must be selected.");
					setMessage(null);
					return false;
				}
			} else if(LxnetesPlugin.getDefault().getCurrentConfiguration() == null) {
				setErrorMessage("Current Remote Configuration must be defined");
				setMessage(null);
				return false;
			}
		} else return false;
		
		setErrorMessage(null);
		setMessage(null);
		return true;
	}		
}
