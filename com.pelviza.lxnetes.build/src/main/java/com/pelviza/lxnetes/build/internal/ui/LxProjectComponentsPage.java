/*
 * Shows the project's components as a checkable list in the left pane of a horizontal sash and, in
 * the right pane, the name, description and an options area for the component chosen in that list.
 * The shared LxPrjConfig holds the check state: checkbox clicks and the Select All and Deselect
 * All buttons write into it, then the tree is rebuilt from it. After each such change checkState
 * checks four component flags read from the config and passes the result on to the wizard page or
 * property page given as the container. Widgets exist only after createContents has run, so
 * refresh and setVisible rely on that call having come first.
 */
package com.pelviza.lxnetes.build.internal.ui;

import com.pelviza.lxnetes.build.properties.LxNETESPropertyPage;
import com.pelviza.lxnetes.build.ui.wizards.LxNETESWizardNewProjectCreationPage;
import com.pelviza.workbench.ui.preferences.AbstractWorkbenchProperties;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PropertyPage;

public class LxProjectComponentsPage extends AbstractWorkbenchProperties
{
    // the sash form that contains the two parts of the page
    private SashForm sashForm;

    // the group that holds the whole components page
    private Group componentsGroup;

    // container of selection area widgets
    private Composite fSelectionArea;

    // buttons used to select/de-select all of the components in project
    private Button selectAll, selectNone;

    // the tree of components to choose from
    protected Tree componentsTree;
    /**
     * Right-hand pane; displayComponent disposes its children and rebuilds them each time another
     * component is shown.
     */
    protected Composite componentDisplay;

    /**
     * Receives both checkbox toggles and plain row selections from the tree and tells them apart
     * by the event detail.
     */
    protected SelectionChangeListener treeSelectionListener;
    
    /**
     * Holds the selected state of each component by name; the tree never keeps state of its own
     * but is refilled from here.
     */
    private LxPrjConfig config;

    // whoever uses this for validation purposes
    private DialogPage container;

    /**
     * Only stores the references; no widget is built until createContents, so calling refresh
     * before it would hit a null tree.
     */
    public LxProjectComponentsPage(LxPrjConfig config, DialogPage container)
    {
        this.config = config ;
        this.container = container;
    }

    /**
     * Order matters here: createGroup makes sashForm, both panes must be added to it before
     * setWeights, and the tree must be filled before checkState validates.
     */
    protected Control createContents(Composite parent)
    {
        // Hides the Restore Defaults and Apply buttons of the preference page.
        noDefaultAndApplyButton();

        // let the page fill its parent
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // build composite widgets and add listeners
        createGroup(parent);
        // setup selection area with widgets to select components with check boxes
        createComponentsSelectionArea(sashForm);
        // Create edit area for viewing data
        createComponentsEditArea(sashForm);

        // SashForm weights are relative and need one entry per child, two here; 38 and 65 give the
        // left pane about 38/103, roughly 37% of the width.
        sashForm.setWeights(new int[] {38, 65});
        
        // apply dialog font to entire group
        applyDialogFont(componentsGroup);

        // load & display data
        initSavedValues();
        // Fills the tree from the config so that the validation below and the container see the
        // current selections.
        loadPageValues();

        // send initial message to user, what wizard expects to be there or an error message
        checkState();
        
        // Lays out the sash and group after the panes and tree items were added.
        sashForm.layout();
        componentsGroup.layout();
        
        // Registers the group as this page's top control.
        setControl(componentsGroup);
        return componentsGroup;
    }

    // Create a group pane containing a sash form. The group will serve as the parent for other widgets
    protected Control createGroup(Composite parent)
    {
        // create the group pane
        componentsGroup = new Group(parent, SWT.NONE);
        componentsGroup.setText("Project components");
        componentsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        componentsGroup.setLayout(new GridLayout());

        // create a sash form that will contain two parts
        sashForm = new SashForm(componentsGroup, SWT.HORIZONTAL);
        // The sash grabs all space of the group both ways so the two panes fill the page.
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        sashForm.setLayoutData(data);

        return componentsGroup;
    }

    protected Control createComponentsSelectionArea(Composite parent)
    {
        Font font = parent.getFont();
        // create composite to contain selection components
        Composite comp = new Composite(parent, SWT.NONE);
        // set layout with 1 column and not forced same widths
        comp.setLayout(new GridLayout(1, false));
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        comp.setFont(font);
        // Kept so ensureSelectionAreaWidth can later read this composite's GridLayout margins and
        // its current width.
        setSelectionArea(comp);

        // build contents
        addTree(comp);
        addTreeButtons(comp);
        return comp;
    }

    private void setSelectionArea(Composite composite)
    {
        fSelectionArea = composite;
    }

    private Composite getSelectionArea()
    {
        return fSelectionArea;
    }

    /**
     * Starts empty with no layout; displayComponent sets a one-column layout and fills it.
     */
    protected void createComponentsEditArea(Composite parent)
    {
        componentDisplay = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        componentDisplay.setLayoutData(gridData);
    }

    protected void addTree(Composite parent)
    {
        // CHECK puts a checkbox on each item, and a click on it arrives as a selection event with
        // detail CHECK; SINGLE allows one highlighted row.
        componentsTree = new Tree(parent, SWT.SINGLE | SWT.BORDER | SWT.CHECK);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Uses the font height in points as a rough pixel height per line; with a 9-point font the
        // hint is 20 * 9 = 180.
        gridData.heightHint = getDefaultFontHeight(componentsTree, 20); // approximatively 20 lines
        componentsTree.setLayoutData(gridData);

        treeSelectionListener = new SelectionChangeListener();
        componentsTree.addSelectionListener(treeSelectionListener);
    }

    //
    // A utility method to return the default
    // font size based on the system that the
    // wizard is running.  This is useful for
    // adjusting tree sizes since the tree size
    // is measured in pixels and entry fields are
    // measured in columns.
    //
    private static int getDefaultFontHeight(Control control, int lines)
    {
        FontData viewerFontData[] = control.getFont().getFontData();
        // Fallback when the font reports no data, giving 20 * 10 = 200 for the tree.
        int fontHeight = 10;
        if (viewerFontData.length > 0)
            fontHeight = viewerFontData[0].getHeight();
        return lines * fontHeight;
    }

    /**
     * Removes every item and recreates one per name in config order, checked from the config;
     * earlier TreeItem references are disposed afterwards and must not be reused.
     */
    private void populateComponentList()
    {
        componentsTree.removeAll();

        String[] list = config.getComponentNames();
        for (int i = 0; i < list.length; i++)
        {
            TreeItem treeItem = new TreeItem(componentsTree, SWT.NONE);
            treeItem.setText(list[i]);
            treeItem.setChecked(config.getSelection(list[i]));
        }
    }

    /**
     * Rebuilds the tree and shows the first component, or clears the right pane when the config
     * lists none.
     */
    public void refresh()
    {
        populateComponentList();

        if (componentsTree.getItemCount() > 0)
            displayComponent(componentsTree.getItem(0).getText());
        else
            displayComponent(null);
    }

    /**
     * Widens the left pane when it is narrower than the two buttons need. Example: buttons 80 and
     * 90 wide, margin 5, spacing 5 gives 80 + 90 + 2*5 + 5 = 185; if the pane is 150 wide the
     * weights become 185 and the sash width minus 185.
     */
    private void ensureSelectionAreaWidth()
    {
        if (componentsTree == null)
            return;

        int requiredWidth =
            selectAll.getBounds().width + selectNone.getBounds().width;

        // 2 * margin widths plus the spacing between the buttons
        int marginWidth = ((GridLayout)getSelectionArea().getLayout()).marginWidth;
        int horizontalSpacing = ((GridLayout)getSelectionArea().getLayout()).horizontalSpacing;
        requiredWidth += 2 * marginWidth + horizontalSpacing;

        int currentWidth = getSelectionArea().getBounds().width;

        // Bounds are zero before the first layout, so the positive checks skip resizing until real
        // sizes exist.
        if (requiredWidth > 0 && currentWidth > 0 && requiredWidth > currentWidth)
            sashForm.setWeights(new int [] { requiredWidth, sashForm.getBounds().width - requiredWidth });
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            componentsTree.setFocus();

            // Guards the empty tree, where getItem(0) would fail.
            if (componentsTree.getItemCount() > 0)
                componentsTree.setSelection(new TreeItem[] {  componentsTree.getItem(0) });

            // ensure the selection area has an appropriate width so buttons are visible
            if (isControlCreated() && sashForm != null)
                ensureSelectionAreaWidth();
        }
    }

    protected void addTreeButtons(Composite parent)
    {
        Composite buttonComposite = new Composite(parent, SWT.NONE);
        // Two columns put the buttons side by side; zero margins mean only the outer selection
        // area's margins need adding in ensureSelectionAreaWidth.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttonComposite.setLayout(layout);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        buttonComposite.setLayoutData(gd);
        buttonComposite.setFont(parent.getFont());

        selectAll = createButton(buttonComposite, "Select All");
        selectAll.addSelectionListener(new SelectionListener() 
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Nothing to check when the config gave no components.
                if (componentsTree.getItemCount() == 0)
                    return;

                TreeItem item = componentsTree.getItem(0);
                if (item != null)
                {
                    item.setChecked(true);
                    config.setSelection(item.getText(), true);
                }
                populateComponentList();

                // Items are fetched again after the rebuild because the old ones were disposed by
                // populateComponentList.
                TreeItem[] items = componentsTree.getItems();
                for (int i = 0; i < items.length; i++)
                {
                    items[i].setChecked(true);
                    config.setSelection(items[i].getText(), true);
                }
                // Rebuilds once more so the shown checks come from the config values just stored.
                populateComponentList();

                // Revalidates and updates the container after the bulk change.
                checkState();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });

        selectNone = createButton(buttonComposite, "Deselect All");
        selectNone.addSelectionListener(new SelectionListener() 
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Clears every item in the tree and in the config, then rebuilds and revalidates
                // as Select All does.
                TreeItem[] items = componentsTree.getItems();
                for (int i = 0; i < items.length; i++)
                {
                    items[i].setChecked(false);
                    config.setSelection(items[i].getText(), false);
                }
                populateComponentList();

                checkState();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });
    }

    // set initial defaults based upon project
    protected void initDefaults()
    {
    }

    // initialize with values from project
    protected void initSavedValues()
    {
        // initDefaults is an empty hook here; subclasses can override either method to prepare
        // values before the tree is filled.
        initDefaults();
    }

    // values shown on the page
    protected void loadPageValues()
    {
        populateComponentList();
    }

    /**
     * Valid when at least one of the four config flags is set; the flags come from the config, not
     * from the tree checks, and both messages are reset on every call.
     */
    public boolean checkState()
    {
        if (!config.getKernelSelection() && !config.getRootfsSelection() &&
            !config.getUBootSelection() && !config.getApplicationsSelection()) 
        {
            setErrorMessage("Select at least one component");
            // Clears any info message so only the error is shown.
            setMessage(null);
            updateContainer(false);
            return false;
        }
        
        setErrorMessage(null);
        setMessage(null);
        updateContainer(true);
        return true;
    }

    /*
     * Update the page when validation state changes
     */
    private void updateContainer(boolean valid)
    {
        // When valid, the container is asked to run its own validation, since its other fields may
        // still be wrong, and its answer decides completeness. When invalid, the container's
        // current state is read first and nothing changes if it is already invalid.
        setValid(valid);

        if (valid)
        {
            // Containers of other types get no update on the valid path.
            if (container instanceof LxNETESWizardNewProjectCreationPage)
            {
                boolean v = ((LxNETESWizardNewProjectCreationPage)container).validatePage();
                ((WizardPage)container).setPageComplete(v);
            }
            else if (container instanceof LxNETESPropertyPage)
            {
                boolean v = ((LxNETESPropertyPage)container).checkState();
                ((PropertyPage)container).setValid(v);
            }
        }
        else
        {
            // Stays false for a null container or one that is neither page type, so the early
            // return below skips any update.
            boolean v = false;
            
            if (container instanceof WizardPage)
            {
                v = ((WizardPage)container).isPageComplete();
            }

            if (container instanceof PropertyPage)
            {
                v = ((PropertyPage)container).isValid();
            }

            // if the container is already invalid there was no change, so return
            // so we don't do spurious updates
            if (!v) return;

            // Copies this page's error, such as the one set in checkState, onto the container so
            // the user sees it there.
            container.setErrorMessage(getErrorMessage());
            container.setMessage(getMessage());
            if (container instanceof WizardPage)
            {
                ((WizardPage)container).setPageComplete(valid);
            }

            if (container instanceof PropertyPage)
            {
                ((PropertyPage)container).setValid(valid);
            }
        }
    }

    protected class SelectionChangeListener implements SelectionListener
    {
        public void widgetSelected(SelectionEvent e)
        {
            if (e.getSource() == componentsTree)
            {
                // CHECK means the checkbox itself was clicked; any other detail is a plain change
                // of the highlighted row.
                if (e.detail == SWT.CHECK)
                {
                    // User clicked on a checkbox, alter selected.
                    TreeItem treeItem = (TreeItem)e.item;
                    boolean value = treeItem.getChecked();
                    // The item text is the component name used as the config key.
                    config.setSelection(treeItem.getText(), value);
                    TreeItem[] selection = new TreeItem[] { treeItem };
                    // Unchecking Kernel also clears Kernel Modules in the config; checking Kernel
                    // leaves Kernel Modules unchanged.
                    if (treeItem.getText().equals("Kernel"))
                    {
                        // De-selecting Kernel also de-selects Kernel Modules
                        if (!value)
                            config.setSelection("Kernel Modules", value);
                        // The rebuild disposes treeItem, so the code takes the first item of the
                        // new tree as the Kernel row to select and display.
                        populateComponentList();
                        
                        selection = new TreeItem[1];
                        treeItem = componentsTree.getItem(0);
                        treeItem.setChecked(value);
                        selection[0] = treeItem;
                    }
                    ((Tree)e.getSource()).setSelection(selection);
                    // Validation runs on every checkbox change, so unchecking the last component
                    // flag shows the error at once.
                    checkState();
                    displayComponent(treeItem.getText());
                }
                else
                {
                    // With SINGLE style the count is 0 or 1; 0 occurs when the selection is
                    // cleared and leaves the right pane as it is.
                    if (componentsTree.getSelectionCount() == 1)
                    {
                        // plain selection change, show the selected component
                        TreeItem treeItem = componentsTree.getSelection()[0];
                        displayComponent(treeItem.getText());
                    }
                }
            }
        }

        public void widgetDefaultSelected(SelectionEvent e)
        {
        }
    }
    
    // show the name and description of the given component
    protected void displayComponent(String text)
    {
        // Disposing old labels also fires their dispose listeners, which free the fonts they
        // created.
        Control[] children = componentDisplay.getChildren();
        for (int i = 0; i < children.length; i++)
            children[i].dispose();

        // A null name leaves the pane empty, as refresh does for an empty tree.
        if (text != null)
        {
            GridLayout layout = new GridLayout();
            layout.numColumns = 1;
            componentDisplay.setLayout(layout);

            Label l = new Label(componentDisplay, SWT.BORDER);
            Color c = componentDisplay.getDisplay().getSystemColor(SWT.COLOR_WHITE);
            l.setBackground(c);
            // Derives a bold 10-point font from the label's font; a Font made with new must be
            // disposed, which the listener below does when the label goes away.
            FontData fontData = l.getFont().getFontData()[0];
            fontData.setStyle(SWT.BOLD);
            fontData.setHeight(10);
            final Font newFont = new Font(null, fontData);
            l.setFont(newFont);
            l.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent e)
                {
                    newFont.dispose();
                }
            });
            GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
            l.setLayoutData(gridData);

            String[] list = config.getComponentNames();
            String[] descList = config.getComponentDescriptions();
            // Descriptions are looked up by the index of the matching name, so both arrays must be
            // in the same order and descList at least as long; with no match the header label
            // stays blank.
            for (int i = 0; i < list.length; i++)
                if (list[i].equals(text))
                {
                    l.setText(" " + text);
                    Label desc = new Label(componentDisplay, SWT.WRAP);
                    desc.setText(descList[i]);
                    gridData =
                        new GridData(SWT.FILL, SWT.CENTER, true, false);
                    desc.setLayoutData(gridData);

                    // show component specific config page(s) - if they exist
                    displayComponentOption(componentDisplay, text);
                    // Names are taken as unique; only the first match is shown.
                    break;
                }
        }

        applyDialogFont(componentDisplay);

        // Packs and lays out the pane, then its parent, so the sash fits the new children.
        componentDisplay.pack(true);
        componentDisplay.layout(true);
        componentDisplay.getParent().layout(true);
    }

    // show component specific options
    protected void displayComponentOption(Composite composite, String componentName)
    {
        // Adds a bold "<name> Options" header with the same font disposal as displayComponent,
        // then a bordered scrolling panel below it.
        Label configDesc = new Label(componentDisplay, SWT.NONE);
        configDesc.setText(componentName + " Options");
        FontData fontData = configDesc.getFont().getFontData()[0];
        fontData.setStyle(SWT.BOLD);
        final Font newFont = new Font(null, fontData);
        configDesc.setFont(newFont);
        configDesc.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                newFont.dispose();
            }
        });
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        configDesc.setLayoutData(gridData);

        ScrolledComposite scroller =
            new ScrolledComposite(componentDisplay, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

        // The panel is the scroller's content; with horizontal expand it stretches to the scroller
        // width while its height stays at its packed size.
        Composite optionsPanel = new Composite(scroller, SWT.NONE);
        scroller.setContent(optionsPanel);
        scroller.setExpandHorizontal(true);
        // The scroller grabs the remaining space of the right pane in both directions.
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        scroller.setLayoutData(gridData);
        optionsPanel.setLayout(new GridLayout(2, false));
        optionsPanel.pack(true);
        optionsPanel.layout(true);
        scroller.layout(true);
    }
}
