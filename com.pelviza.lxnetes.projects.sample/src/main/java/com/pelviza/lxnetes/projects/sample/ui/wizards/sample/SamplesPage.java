package com.pelviza.lxnetes.projects.sample.ui.wizards.sample;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.projects.sample.LxPrjSamplesPlugin;
import com.pelviza.lxnetes.projects.sample.core.IPage;
import com.pelviza.lxnetes.projects.sample.core.ISampleProject;
import com.pelviza.lxnetes.projects.sample.core.ISampleProjectType;
import com.pelviza.lxnetes.projects.sample.internal.core.SampleProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.ui.templateengine.IWizardDataPage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * Generic WizardPage that allows selection of sample projects.
 *
 */
@SuppressWarnings("restriction")
public class SamplesPage extends WizardPage {

	/** Flag to list all project samples */
	public static final int LIST_ALL_PRJ = 0;

	/** Flag to list only C project samples */
	public static final int LIST_C_PRJ = 1;

	/** Flag to list only C/C++ project samples */
	public static final int LIST_CC_PRJ = 2;

	// Viewers
	protected CheckboxTableViewer tableViewer;

	// Containers
	protected Composite container;
	protected Composite descriptionContainer;

	// Fields
	protected FormText formText;

	// Miscellaneous
	protected List<ISampleProject> samples;
	/**
	 * Owned by this page. Always non-null once constructed.
	 */
	protected List<ISampleProject> selectedSamples;

	protected String projectType;
	protected ISampleProjectType type;

	protected boolean withTypeSelection;
	protected boolean isCheckTable;
	protected int listType = LIST_ALL_PRJ;

	protected List<IWizardPage> projectSettingsPages;
	/**
	 * Null means the wizard's default next page is used.
	 */
	private IWizardPage nextPage = null;

	private final ProjectCheckStateListener checkStateListener = new ProjectCheckStateListener();

	/**
	 * Constructor for SamplesPage.
	 *
	 * @param projectType The project type whose samples are listed.
	 * @param withTypeSelection <code>true</code> if the project type selection widget should be created,
	 *		<code>false</code> otherwise.
	 * @param checkTable Indicates if the samples are shown in a table using check boxes or a
	 *		selectable list without check boxes.
	 * @param listType Indicates what type of samples should be listed, all, only C or only C/C++.
	 */
	protected SamplesPage(String projectType, boolean withTypeSelection, boolean checkTable, int listType) {
		super("samples");
		setTitle("Sample Selection");
		setDescription("Choose sample projects to create. Select the name to get a description of the sample.");

		this.selectedSamples = new ArrayList<ISampleProject>();

		// projectType holds the description text shown in the combo and in messages. It is mapped
		// back to a type name before each lookup.
		this.projectType = LxPrjSamplesPlugin.getProjectTypeDescription(projectType);

		if (this.projectType != null) {
			this.type = getSampleProjectManager().getProjectSampleType(
					LxPrjSamplesPlugin.getProjectTypeName(this.projectType));
			}
		else
			this.type = null;

		// Samples are refreshed only when the project type was found.
		if (type != null)
			type.refreshSampleProjects();

		this.withTypeSelection = withTypeSelection;
		isCheckTable = checkTable;
		this.projectSettingsPages = new ArrayList<IWizardPage>(0);

		// Any value outside LIST_ALL_PRJ..LIST_CC_PRJ, for example 3 or -1, falls back to listing
		// all samples.
		if (listType <= LIST_CC_PRJ && listType >= LIST_ALL_PRJ)
			this.listType = listType;
		else
			this.listType = LIST_ALL_PRJ;
	}

	/**
	 * Returns the samples selected in the list.
	 *
	 * @return The samples selected in the list.
	 */
	public List<ISampleProject> getSelectedSamples() {
		// This is the live list. It is cleared and refilled on every selection change.
		return selectedSamples;
	}

	/**
	 * Returns the samples selected in the list as an array.
	 *
	 * @return The samples selected in the list as an array.
	 */
	public ISampleProject[] getSelectedSampleArray() {
		// Returns a new array each call, in the order of selectedSamples.
		return selectedSamples.toArray(new ISampleProject[selectedSamples.size()]);
	}

	/**
	 * Returns the name of the samples selected in the list as an array.
	 *
	 * @return The name of the samples selected in the list as an array.
	 */
	public String[] getProjectNames() {
		// Names are in the same order as getSelectedSampleArray.
		String[] names = new String[selectedSamples.size()];
		Iterator<ISampleProject> iter = selectedSamples.iterator();
		int i = 0;
		while (iter.hasNext()) {
			ISampleProject sample = iter.next();
			names[i] = sample.getName();
			i++;
		}
		return names;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage.setVisible
	 */
	/*
	 * Overriding this method to populate the samples table when the page
	 * is shown.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (!visible)
			return;

		populateSamplesTable();

		container.layout();
		validateEntries();

		tableViewer.getTable().setFocus();

		// The first selected sample is re-selected and revealed so that its description matches
		// the restored selection.
		if (selectedSamples != null && !selectedSamples.isEmpty()){
			tableViewer.setSelection(new StructuredSelection(getSelectedSampleArray()[0]), true);
		}

	}

	/**
	 * This method tells what sample projects should be listed depending on parameters sent
	 * on creation of this page and project type.
	 *
	 * @return A List object with the listed sample projects.
	 */
	private List<ISampleProject> getSamplesToList(){
		List<ISampleProject> visibleSamples = new ArrayList<ISampleProject>(0);
		// samples is pointed at this new empty list on purpose: the filter loop below reads from
		// the type's list and adds matches here, so the type's own list is never changed. With
		// LIST_ALL_PRJ the type's list itself is returned.
		samples = visibleSamples;

		if (type == null) // A null type object indicates that the project type was not found
			return visibleSamples;

		visibleSamples = type.getVisibleSampleProjects();

		if (listType == LIST_ALL_PRJ)
			return visibleSamples;

		// A sample is kept only if it is visible and has the nature asked for by listType.
		for (int i=0; i<visibleSamples.size(); i++){
				if (listType == LIST_C_PRJ && visibleSamples.get(i).isVisible() &&
					visibleSamples.get(i).isCNature())
					samples.add(visibleSamples.get(i));
				else if (listType == LIST_CC_PRJ && visibleSamples.get(i).isVisible() &&
					visibleSamples.get(i).isCCNature())
					samples.add(visibleSamples.get(i));
			}

		return samples;
	}

	/**
	 * Fill the new project samples table in the wizard page.
	 */
	private void populateSamplesTable() {

		samples = getSamplesToList();
		tableViewer.setInput(samples);

		ProjectCheckStateListener listener = checkStateListener;

		tableViewer.removeCheckStateListener(listener);
		tableViewer.addCheckStateListener(listener);

		handleSamplesSelectionChange();

		Object select = ((StructuredSelection) tableViewer.getSelection()).getFirstElement();
		if(select != null && select instanceof ISampleProject) {
			displayDescription((ISampleProject)select);
		}
		else
			displayDescription(null);
	}

	/**
	 * Populate the description field with information about given sample.
	 *
	 * @param sample Sample project which description is going to be displayed.
	 */
	protected void displayDescription(ISampleProject sample) {
		StringBuffer buf = new StringBuffer();

		buf.append("<form>");

		if (sample != null){
			buf.append("<p><b>" + ReviewPage.escape(sample.getLabel()) + "</b></p>"); //$NON-NLS-1$ //$NON-NLS-2$

			// project specific description.
			String description = sample.getDescription();
			if(description != null) {
				buf.append("<p>" + ReviewPage.escape(description) + "</p>"); //$NON-NLS-1$ //$NON-NLS-2$
			}

		}
		buf.append("</form>");

		// The text is parsed as form markup with URL expansion; label and description are escaped
		// so they are read as plain text.
		formText.setText(buf.toString(), true, true);
		// Layout is redone from the form text outward so that the new text size reaches the
		// enclosing containers.
		formText.getParent().pack();
		formText.getParent().layout();
		formText.getParent().getParent().layout();
		descriptionContainer.layout();
		container.layout();
	}

	/**
	 * Handles sample projects selection.
	 */
	private void handleSamplesSelectionChange() {

		// selectedSamples is rebuilt from scratch. In check mode it comes from the checked rows;
		// otherwise it comes from the highlighted rows. The following wizard pages are rebuilt
		// from it every time.
		selectedSamples.clear();
		Object[] checked;

		if (isCheckTable)
			checked = tableViewer.getCheckedElements();
		else
			checked = ((IStructuredSelection) tableViewer.getSelection()).toArray();

		for (int i=0; i<checked.length; i++){
			selectedSamples.add((ISampleProject)checked[i]);
		}

		validateEntries();

		refreshWizardPages(selectedSamples);
	}

	/**
	 * Returns the root sample projects manager.
	 *
	 * @return the sample project manager.
	 */
	private SampleProjectManager getSampleProjectManager() {
		return LxPrjSamplesPlugin.getDefault().getSampleProjectManager();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl
	 */
	@Override
	public void createControl(Composite parent) {
		SashForm sashForm = new SashForm(parent, SWT.SMOOTH);
		sashForm.setOrientation(SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sashForm.setFont(parent.getFont());

		Composite topComposite = new Composite(sashForm, SWT.NONE);
		topComposite.setLayout(new GridLayout(1, false));

		// Project Type selection combo
		if (withTypeSelection)
			createTypeComboField(topComposite);

		// Projects selection table viewer group.
		container = createProjectSelectionGroup(topComposite);

		// Select/deselect All buttons
		if (isCheckTable)
			createButtonContainer(topComposite);

		// Description group
		descriptionContainer = new Composite(sashForm, SWT.NONE);
		descriptionContainer.setLayout(new GridLayout(1, false));
		descriptionContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// The top area gets three quarters of the sash height and the description gets one
		// quarter.
		sashForm.setWeights(new int[]{300, 100});

		createDescriptionField();

		setPageComplete(false);
		container.setSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		setControl(sashForm);

		LxPrjSamplesPlugin samplePlugin = LxPrjSamplesPlugin.getDefault();
		samplePlugin.getWorkbench().getHelpSystem().
				setHelp(container, "com.pelviza.lxnetes.projects.sample.new_sample_app_proj_wiz");
	}

	/**
	 * Create combo field containing Project Type List.
	 * @param parent The parent composite to contain the project type group
	 */
	private void createTypeComboField(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label projectTypeLabel = new Label(composite, SWT.LEFT);
		projectTypeLabel.setFont(composite.getFont());
		projectTypeLabel.setText("Project Type:"); //$NON-NLS-1$
		projectTypeLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

		final Combo projectTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		projectTypeCombo.setFont(composite.getFont());
		projectTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		projectTypeCombo.setItems(LxPrjSamplesPlugin.getProjectTypeDescriptions());
		// indexOf returns -1 when projectType is not among the items, and Combo.select ignores an
		// out-of-range index, leaving the combo empty.
		projectTypeCombo.select(projectTypeCombo.indexOf(projectType));
		projectTypeCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			@Override
			public void widgetSelected(SelectionEvent e) {

				// type becomes null if the chosen description maps to no known type, and
				// getSamplesToList then yields an empty list.
				projectType = projectTypeCombo.getText();
				type = getSampleProjectManager().getProjectSampleType(
								LxPrjSamplesPlugin.getProjectTypeName(projectType));

				samples = getSamplesToList();
				tableViewer.setInput(samples);
				// Table.setSelection does not fire selection events, so the selection is handled
				// explicitly on the next line.
				tableViewer.getTable().setSelection(0);

				handleSamplesSelectionChange();

				Object select = ((StructuredSelection) tableViewer.getSelection()).getFirstElement();
				if(select != null && select instanceof ISampleProject) {
					displayDescription((ISampleProject)select);
				}
				else
					displayDescription(null);

				tableViewer.refresh();

			}

		});
	}

	/**
	 * Creates and prepares wizard pages needed to configure the new
	 * sample project.
	 *
	 * @param selectedSamples List of sample projects selected by the user.
	 */
	protected void refreshWizardPages(List<ISampleProject> selectedSamples) {
		projectSettingsPages.clear();
		nextPage = null;

		Iterator<ISampleProject> iter = selectedSamples.iterator();
		int i = 0;
		while (iter.hasNext()){
			ISampleProject sample = iter.next();

			IPage page = sample.getPage();
			if (page != null) {
				SettingsSamplePage wizardPage = new SettingsSamplePage(sample, page);
				wizardPage.setWizard(getWizard());
				projectSettingsPages.add(wizardPage);
			}

			// Check if the sample project has a Linked Sample
			ISampleProject linked = getSampleProjectManager().getSampleProject(sample.getLinkedSample());
			if (linked != null){ // In case the project has a linked sample
				IPage linkedPage = linked.getPage();

				if (linkedPage != null) { // In case there is a page to be shown
					SettingsSamplePage wizardPage = new SettingsSamplePage(linked, linkedPage);
					wizardPage.setWizard(getWizard());
					projectSettingsPages.add(wizardPage);
				}
			}
			i++;
		}

		// nextPage was just reset to null, so this returns the wizard's default next page. If it
		// is not the ReviewPage, it is appended so the chain still leads to it.
		IWizardPage page = getNextPage();

		if (page != null && !(page instanceof ReviewPage))
			projectSettingsPages.add(page);

		// With no settings pages, getNextPage falls back to the wizard's order. The ReviewPage
		// must then point back to this page, or Back would return to a page from an earlier
		// selection.
		if (projectSettingsPages.size() == 0){
			nextPage = null;
			if (super.getNextPage() instanceof ReviewPage)
				((ReviewPage)super.getNextPage()).setPreviousPage(this);
			return;
		}

		// Links the pages into a chain. For two samples with pages A and B, the order becomes
		// this, A, B, then the wizard's own next page, and the ReviewPage's previous page is set
		// to B.
		for (int j = 0; j<projectSettingsPages.size(); j++) {

			IWizardPage wizardPage = projectSettingsPages.get(j);

			if (j == 0) {
				nextPage = wizardPage;
				wizardPage.setPreviousPage(this);
			}
			else {
				IWizardPage p = projectSettingsPages.get(j-1);
				// Only SettingsSamplePage and IWizardDataPage expose setNextPage. Any other page
				// type keeps its own next page, but its previous page is still set.
				if (p instanceof SettingsSamplePage)
					((SettingsSamplePage)p).setNextPage(wizardPage);
				else if (p instanceof IWizardDataPage)
					((IWizardDataPage)p).setNextPage(wizardPage);

				wizardPage.setPreviousPage(p);
			}

			if (j == projectSettingsPages.size()-1){
				if (super.getNextPage() instanceof ReviewPage)
					((ReviewPage)super.getNextPage()).setPreviousPage(wizardPage);

				if (wizardPage instanceof SettingsSamplePage)
					((SettingsSamplePage)wizardPage).setNextPage(super.getNextPage());
				else if (wizardPage instanceof IWizardDataPage)
					((IWizardDataPage)wizardPage).setNextPage(super.getNextPage());
			}

		}
	}

	/**
	 * Creates the projects selection list.
	 *
	 * @param parent The parent composite.
	 * @return The created composite.
	 */
	private Composite createProjectSelectionGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label configLabel = new Label(composite, SWT.LEFT);
		configLabel.setFont(composite.getFont());
		configLabel.setText("Projects:");

		int style = SWT.MULTI | SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;

		if (isCheckTable)
			style |= SWT.CHECK;

		Table table = new Table(composite, style);

		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 180;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(false);

		final TableLayout tableLayout = new TableLayout();
		table.setHeaderVisible(false);
		table.setLayout(tableLayout);

		tableViewer = new CheckboxTableViewer(table);
		tableViewer.setSorter(new ViewerSorter());
		tableViewer.setLabelProvider(new ConfigurationLabelProvider());
		tableViewer.setContentProvider(new ArrayContentProvider());

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				Object select = ((StructuredSelection) event.getSelection()).getFirstElement();
				// An empty selection keeps the last description shown, but the selected samples
				// are still rebuilt.
				if(select != null && select instanceof ISampleProject) {
					displayDescription((ISampleProject)select);
				}

				handleSamplesSelectionChange();
			}
		});

		return composite;
	}

	/**
	 * Creates and populates the button container for selecting/deselecting all project samples.
	 * @param parent Parent composite
	 */
	private void createButtonContainer(Composite parent) {
		Composite buttonContainer = new Composite(parent, SWT.NONE);
		buttonContainer.setLayout(new GridLayout(2, true));
		buttonContainer.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		Button button = new Button(buttonContainer, SWT.PUSH);
		button.setText("Select All");
		button.addSelectionListener(new SelectionListener()  {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setAllChecked(true);
				handleSamplesSelectionChange();
				validateEntries();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection acts like a normal click.
				widgetSelected(e);
			}
		});
		setButtonLayoutData(button);
		button = new Button(buttonContainer, SWT.PUSH);
		button.setText("Deselect All");
		button.addSelectionListener(new SelectionListener()  {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableViewer.setAllChecked(false);
				handleSamplesSelectionChange();
				validateEntries();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		setButtonLayoutData(button);
	}

	/**
	 * Creates components for the Sample description field.
	 */
	private void createDescriptionField() {
		Composite descriptionComp = new Composite(descriptionContainer, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		descriptionComp.setLayoutData(gridData);

		GridLayout gl = new GridLayout();
		descriptionComp.setLayout(gl);

		//------------- sample description section
		final ScrolledFormText formTextPanel = new ScrolledFormText(descriptionComp, true);
		formTextPanel.setBackground(descriptionContainer.getBackground());
		formText = new FormText(formTextPanel, SWT.NONE);
		formTextPanel.setFormText(formText);

  		HyperlinkSettings settings = new HyperlinkSettings(container.getDisplay());
  		formTextPanel.getFormText().setHyperlinkSettings(settings);

		// dimensions are set on the data, not the control
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 300;
		gd.heightHint = 70;
		formTextPanel.setLayoutData(gd);

	}

	/**
	 * Validates selection and preconfigures fields.
	 */
	private void validateEntries() {

		// An empty table is reported as information rather than an error, but the page still stays
		// incomplete.
		if (tableViewer.getTable().getItems().length == 0){
			setMessage("There is no available project samples for "+projectType, INFORMATION);
			setPageComplete(false);
			return;
		}
		else if (isCheckTable && tableViewer.getCheckedElements().length == 0 ||
				!isCheckTable && (tableViewer.getSelection() == null || tableViewer.getSelection().isEmpty())){
			setMessage("Select at least one project.", ERROR);
			setPageComplete(false);
			return;
		}

		ISampleProject[] selectedPrj = getSelectedSampleArray();

		for (int i=0; i<selectedPrj.length; i++){
			// The sample directory is the completed directory preference with the sample's
			// template path appended. The first selected sample whose directory is missing stops
			// the check and is named in the error.
			File sampleDir = new File(LxnetesPlugin.completePath
					(LxnetesPlugin.getDefault().getLxNETESDirPreference())+selectedPrj[i].getTemplatePath());
			if (!sampleDir.exists() || !sampleDir.isDirectory()){
				setMessage("There is no source code of sample project " + selectedPrj[i].getLabel(), ERROR);
				setPageComplete(false);
				return;
			}
		}

		// The page completes only after every check above passes, and only then is the message
		// cleared.
		setPageComplete(true);
		setMessage(null);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage.getNextPage
	 */
	/*
	 * Overriding this method to get only the pages related to the selected samples to be created.
	 */
	@Override
	public IWizardPage getNextPage() {
		// A null nextPage means no settings pages were built, so the wizard's default order
		// applies.
		if (nextPage != null)
			return nextPage;

		return super.getNextPage();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage.dispose
	 */
	@Override
	public void dispose() {
		if (formText != null && !formText.isDisposed() ){
			formText.dispose();
			formText = null;
		}
		// Providers are disposed here before the page itself.
		if (tableViewer.getLabelProvider() != null)
			tableViewer.getLabelProvider().dispose();

		if (tableViewer.getContentProvider() != null)
			tableViewer.getContentProvider().dispose();

		super.dispose();
	}

	/**
	 * Label provider for the table viewer showing the sample projects
	 */
	protected class ConfigurationLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getText(Object element) {
			if(element instanceof ISampleProject) {
				ISampleProject sample = (ISampleProject)element;
				return sample.getLabel();
			}

			// Elements that are not samples show an empty label.
			return new String("");
		}

		@Override
		public String getColumnText(Object obj, int index) {
			if(obj instanceof ISampleProject) {
				ISampleProject sample = (ISampleProject)obj;
				return sample.getLabel();
			}

			return new String("");
		}

		@Override
		public Image getColumnImage(Object obj, int index) {
			return null;
		}
	}

	/**
	 * Check state listener added to the table viewer containing the sample projects
	 */
	private class ProjectCheckStateListener implements ICheckStateListener {
		public void checkStateChanged(CheckStateChangedEvent event) {
			Object select = event.getElement();
			if(select != null && select instanceof ISampleProject) {
				displayDescription((ISampleProject)select);
				// Selecting the checked row moves the highlight to it. This listener itself does
				// not rebuild selectedSamples; that happens in the viewer's selection listener.
				tableViewer.setSelection(new StructuredSelection(select));
			}
			else
				displayDescription(null);
		}
	}
}
