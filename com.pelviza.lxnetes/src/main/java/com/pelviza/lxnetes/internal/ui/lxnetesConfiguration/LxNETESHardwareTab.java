/*
 * A tab in the remote configuration editor that lets the user pick a processor, a module and a
 * base board from lists supplied by the plugin's configuration manager. It shows a read-only
 * description for each choice and writes the choices back as configuration attributes.
 * createControl must run before the other methods, since it builds the combos and description
 * fields they all use. initializeFrom fills the combos from the manager's lists and then restores
 * any saved names. Each combo selection refreshes its description and notifies the dialog.
 * performApply stores the three names plus file paths and a processor architecture looked up from
 * them, and isValid demands a selection in every combo.
 */
package com.pelviza.lxnetes.internal.ui.lxnetesConfiguration;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.LxnetesUIImages;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfigurationWorkingCopy;
import com.pelviza.workbench.remoteConfiguration.internal.ui.Dialog;
import com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * This controller displays the hardware tab for an edit page
 * Provides the user with options to choose hardware descriptions.
 */
public class LxNETESHardwareTab extends AbstractRemoteConfigurationTab {

    // Swt Variables
    private Combo processorCombo;
    private Combo moduleCombo;
    private Combo boardCombo;
    private Text processorDescField;
    private Text moduleDescField;
    private Text boardDescField;

    /**
     * Constructs the hardware tab.
     */
    public LxNETESHardwareTab() {
        super();
    }

    /*
     * (non-Javadoc)
     * @see com.pelviza.workbench.remoteConfiguration.ui.AbstractRemoteConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {

        Composite mainComposite = new Composite(parent, SWT.NONE);
        setControl(mainComposite);

        GridLayout layout = new GridLayout();
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
        mainComposite.setLayout(layout);
        mainComposite.setLayoutData(gridData);

        mainComposite.setFont(parent.getFont());
        setControl(mainComposite);

        // The groups stack top to bottom in this order inside the default single-column
        // GridLayout.
        createProcessorGroup(mainComposite);
        createModuleGroup(mainComposite);
        createBoardGroup(mainComposite);
        Dialog.applyDialogFont(mainComposite);
        // Ties the whole tab to a workbench help context id, so context help shows that topic
        // while the tab has focus.
        LxnetesPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(mainComposite, "com.pelviza.lxnetes.hardware_tab"); //$NON-NLS-1$

    }

    /**
     * Create processor parameters composite
     * @param parent
     */
    protected void createProcessorGroup(Composite parent) {
        Group group = createGroup(parent, "Processor");//$NON-NLS-1$

        // A read-only combo lets the user choose only among the manager's items and never type a
        // name of their own.
        this.processorCombo = createCombo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.processorCombo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // The description is refreshed from the new selection before the dialog is told
                // that the tab changed.
                updateProcessorDescription();
                updateRemoteConfigurationDialog();
            }

            // Default selection, such as pressing Enter, needs no extra handling here.
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        this.processorDescField = createDescriptionField(group);
    }

    /**
     * Create module parameters composite.
     * @param parent
     */
    protected void createModuleGroup(Composite parent) {
        Group group = createGroup(parent, "Module");//$NON-NLS-1$

        this.moduleCombo = createCombo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.moduleCombo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                updateModuleDescription();
                updateRemoteConfigurationDialog();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        this.moduleDescField = createDescriptionField(group);
    }
    
    /**
     * Create baseboard parameters composite
     * @param parent
     */
    protected void createBoardGroup(Composite parent) {
        Group group = createGroup(parent, "Base Board");//$NON-NLS-1$

        this.boardCombo = createCombo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.boardCombo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                updateBaseBoardDescription();
                updateRemoteConfigurationDialog();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        this.boardDescField = createDescriptionField(group);
    }

    // //////////////////////////////////////
    // Private methods
    // //////////////////////////////////////

    private Group createGroup(Composite parent, String name) {
        Group group = new Group(parent, SWT.NONE);
        group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // One column, so the label, then the description, stack under the combo, with 10 pixels of
        // extra spacing and vertical margin.
        GridLayout gLayout = new GridLayout(1, false);
        gLayout.verticalSpacing = 10;
        gLayout.marginHeight = 10;
        group.setLayout(gLayout);
        group.setText(name);
        return group;
    }

    private Text createDescriptionField(Composite parent) {
        createLabel(parent, "Description:");//$NON-NLS-1$
        // Multi-line, wrapping and read-only, with scroll bars, so long manager descriptions can
        // be read but not edited.
        Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.LEFT);
        // Spans one column and two rows and grabs spare space; the 200 by 35 hints set its
        // preferred size before filling.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
        data.widthHint = 200;
        data.heightHint = 35;
        text.setLayoutData(data);
        return text;
    }

    private void updateProcessorDescription() {
        // A selection index of -1 means nothing is chosen, for example when several items exist
        // and the user has not picked one; the field is cleared rather than calling getItem with
        // -1.
        if (this.processorCombo.getSelectionIndex() < 0) {
            this.processorDescField.setText(""); //$NON-NLS-1$
        }
        else {
            this.processorDescField.setText(getLxNETESManager().getProcessorDescription(
                    this.processorCombo.getItem(this.processorCombo.getSelectionIndex())));
        }
    }

    private void updateModuleDescription() {
        if (this.moduleCombo.getSelectionIndex() < 0) {
            this.moduleDescField.setText(""); //$NON-NLS-1$
        }
        else {
            // Looks up the module description by the exact item text currently selected.
            this.moduleDescField.setText(getLxNETESManager().getModuleDescription(
                    this.moduleCombo.getItem(this.moduleCombo.getSelectionIndex())));
        }
    }

    
    private void updateBaseBoardDescription() {
        if (this.boardCombo.getSelectionIndex() < 0) {
            this.boardDescField.setText(""); //$NON-NLS-1$
        }
        else {
            // Same lookup as for the processor and module, keyed by the selected base board item
            // text.
            this.boardDescField.setText(getLxNETESManager().getBaseBoardDescription(
                    this.boardCombo.getItem(this.boardCombo.getSelectionIndex())));
        }
    }

    /**
     * Writes no defaults, so a new configuration has no hardware attributes until performApply
     * runs.
     */
    public void setDefaults(IRemoteConfigurationWorkingCopy config) {

    }

    public void setDefaults(IRemoteConfigurationWorkingCopy config, Object groupConfig) {

    }

    public void initializeFrom(IRemoteConfiguration config) {

        // setItems replaces whatever the combo held before and clears its selection, so each call
        // starts from the manager's current lists.
        this.processorCombo.setItems(getLxNETESManager().getProcessorList());
        this.moduleCombo.setItems(getLxNETESManager().getModuleList());
        this.boardCombo.setItems(getLxNETESManager().getBaseBoardList());

        // Auto-select the items if only one is available.
        if (this.processorCombo.getItems().length == 1) {
            this.processorCombo.select(0);
        }
        if (this.moduleCombo.getItems().length == 1) {
            this.moduleCombo.select(0);
        }
        if (this.boardCombo.getItems().length == 1) {
            this.boardCombo.select(0);
        }

        // Runs after the auto-selection, so a saved name that matches an item replaces it, while
        // an empty or unknown saved name leaves it in place.
        updateProcessorFromConfig(config);
        updateModuleFromConfig(config);
        updateBoardFromConfig(config);
    }

    protected void updateProcessorFromConfig(IRemoteConfiguration config) {
        // Guards against being called before createControl has built the widgets.
        if (this.processorCombo == null || this.processorDescField == null) return;

        // An empty name is used when the attribute is missing; if reading fails, the error is
        // logged and the empty name is kept.
        String name = "";//$NON-NLS-1$
        try {
            name = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROCESSOR", name);//$NON-NLS-1$
        }
        catch (CoreException e) {
            RemoteConfigurationPlugin.log(null, e);
        }

        // On a read-only SWT combo, setText is ignored unless the string is one of the items, so
        // an unknown saved name leaves the selection unchanged and isValid then fails.
        this.processorCombo.setText(name);

        String desc = getLxNETESManager().getProcessorDescription(name);
        if (desc != null) {
            processorDescField.setText(desc);
        }
        else {
            // With no description known for the name, two blank lines are shown instead.
            processorDescField.setText("\n\n");//$NON-NLS-1$
        }
    }

    protected void updateModuleFromConfig(IRemoteConfiguration config) {
        if (this.moduleCombo == null || this.moduleDescField == null) return;

        String name = "";//$NON-NLS-1$
        try {
            // Same read-and-log pattern as the processor, using the module attribute key.
            name = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.MODULE", name);//$NON-NLS-1$
        }
        catch (CoreException e) {
            RemoteConfigurationPlugin.log(null, e);
        }

        this.moduleCombo.setText(name);

        String desc = getLxNETESManager().getModuleDescription(name);
        if (desc != null) {
            moduleDescField.setText(desc);
        }
        else {
            // As with the processor, two blank lines are shown when no module description exists.
            moduleDescField.setText("\n\n");//$NON-NLS-1$
        }
    }
    
    protected void updateBoardFromConfig(IRemoteConfiguration config) {
        if (this.boardCombo == null || this.boardDescField == null) return;

        String name = "";//$NON-NLS-1$
        try {
            // Same read-and-log pattern, using the base board attribute key.
            name = config.getAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.BASE_BOARD", name);//$NON-NLS-1$
        }
        catch (CoreException e) {
            RemoteConfigurationPlugin.log(null, e);
        }

        this.boardCombo.setText(name);

        String desc = getLxNETESManager().getBaseBoardDescription(name);
        if (desc != null) {
            boardDescField.setText(desc);
        }
        else {
            boardDescField.setText("\n\n");//$NON-NLS-1$
        }
    }

    public void performApply(IRemoteConfigurationWorkingCopy config, boolean allConfigs) {

        // Names are stored trimmed; an empty combo is stored as an empty string.
        config.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROCESSOR", this.processorCombo.getText().trim());//$NON-NLS-1$
        config.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.MODULE", this.moduleCombo.getText().trim());//$NON-NLS-1$
        config.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.BASE_BOARD", this.boardCombo.getText().trim());//$NON-NLS-1$
        
        // The manager maps a name to a file path; when it has none, the name itself is stored. For
        // example, a processor with no file entry gets PROCESSOR_FILE equal to its name.
        String path = getLxNETESManager().getProcessorFile(this.processorCombo.getText().trim());
        if(path == null || path.length() <= 0) {
        	path = this.processorCombo.getText().trim();
        }
        config.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROCESSOR_FILE", path);//$NON-NLS-1$

        // Same name-to-file lookup and fallback for the module.
        path = getLxNETESManager().getModuleFile(this.moduleCombo.getText().trim());
        if(path == null || path.length() <= 0) {
        	path = this.moduleCombo.getText().trim();
        }
        config.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.MODULE_FILE", path);//$NON-NLS-1$

        // Same lookup and fallback for the base board; note the key spelling BASEBOARD_FILE,
        // unlike BASE_BOARD used for the name.
        path = getLxNETESManager().getBaseBoardFile(this.boardCombo.getText().trim());
        if(path == null || path.length() <= 0) {
        	path = this.boardCombo.getText().trim();
        }
        config.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.BASEBOARD_FILE", path);//$NON-NLS-1$
        
        // The architecture comes from the processor name alone; a null or empty result is stored
        // as "auto".
        String value = getLxNETESManager().getProcessorArchitecture(this.processorCombo.getText().trim());
        if(value == null || value.length() <= 0) {
        	value = "auto";//$NON-NLS-1$
        }
        config.setAttribute("com.pelviza.workbench.remoteConfiguration.LxNETES.PROCESSOR_ARCH", value);//$NON-NLS-1$
    }

    public String getName() {
        // Text shown on the tab's label.
        return "Hardware";//$NON-NLS-1$
    }

    public Image getImage() {
        return LxnetesUIImages.getImage("IMG_VIEW_HARDWARE_TAB");//$NON-NLS-1$
    }

    public boolean isValid(IRemoteConfiguration config) {
        // Clears earlier messages first so that an error from a previous check does not linger
        // after the user corrects it.
        setErrorMessage(null);
        setMessage(null);

        // Checks run in the order processor, module, base board and stop at the first missing one,
        // so only one error shows at a time; they read the widgets, not the config argument.
        if(this.processorCombo.getSelectionIndex() < 0) {
            setErrorMessage("Processor required for remote configuration");//$NON-NLS-1$
            return false;
        }

        if(this.moduleCombo.getSelectionIndex() < 0) {
            setErrorMessage("Module required for remote configuration");//$NON-NLS-1$
            return false;
        }

        if(this.boardCombo.getSelectionIndex() < 0) {
            setErrorMessage("Base Board required for remote configuration");//$NON-NLS-1$
            return false;
        }

        return true;
    }

    private LxNETESConfigurationManager getLxNETESManager() {
        // Fetched from the plugin singleton on every call rather than cached in a field.
        return LxnetesPlugin.getDefault().getLxNETESConfigurationManager();
    }

}
