/*
 * Lets the user pick bundled Qt sample projects from a table, shows the picked sample's
 * description below it, and creates workspace projects from the selection. createControl builds a
 * vertical sash with the table (plus Select All and Deselect All in check mode) above the
 * description text; each setVisible(true) fills the table, rewires the check listener and
 * validates. Row selection, check changes and both buttons all lead to
 * handleSamplesSelectionChange, which rebuilds selectedSamples and then validateEntries sets the
 * message and page completion. createProjects reads selectedSamples and fills createdProjects,
 * which getNumberOfCreatedProjects and getCreatedProjects report.
 */
package com.pelviza.lxnetes.qt.ui.wizards.sample;

import com.pelviza.lxnetes.qt.LxQtPlugin;
import com.pelviza.lxnetes.qt.nature.LxnetesQtProjectNature;
import com.trolltech.qtcppproject.QtProject;
import com.trolltech.qtcppproject.QtProjectCreator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.ScrolledFormText;
import org.osgi.framework.Bundle;

public class DELQtSamplesPage extends WizardPage {

	protected CheckboxTableViewer tableViewer;
	protected Composite container;
	protected Composite descriptionContainer;
	protected FormText formText;

	/**
	 * Built lazily by getSamplesToList and reused while non-empty.
	 */
	protected List<DELQtSample> samples = null; 
	/**
	 * getSelectedSamples hands out this same list, which is cleared and refilled in place on every
	 * selection change.
	 */
	protected List<DELQtSample> selectedSamples;

	/**
	 * True means selection is driven by checkboxes; false means by highlighted table rows.
	 */
	protected boolean isCheckTable;

	/**
	 * While null, getNextPage falls back to the wizard's default page order.
	 */
	private IWizardPage nextPage = null;
	
	/**
	 * One slot per selected sample; a slot stays null if that sample failed before a project name
	 * was chosen.
	 */
	private IProject [] createdProjects;
	
	/**
	 * Kept so the previous listener can be removed before a new one is added on each showing;
	 * otherwise listeners would pile up.
	 */
	private ProjectCheckStateListener checkStateListener = null;
	
	/**
	 * Creates the wizard page.
	 * 
	 * @param checkTable Determines if the sample-selection viewer shall have checkboxes or not.
	 */
	protected DELQtSamplesPage(boolean checkTable) {
		super("samples");
		setTitle("Sample Selection");
		setDescription("Choose sample projects to create. Select the name to get a description of the sample."); //NON-NLS-1
		selectedSamples = new ArrayList<DELQtSample>();
		isCheckTable = checkTable;
	}

	
	/**
	 * Returns the list of selected samples.
	 * 
	 * @return the list of selected samples.
	 */
	public List<DELQtSample> getSelectedSamples() {
		return selectedSamples;
	}
	
	/**
	 * Returns the selected samples as an array.
	 * 
	 * @return an array with the selected samples.
	 */
	public DELQtSample[] getSelectedSampleArray() {
		return selectedSamples.toArray(new DELQtSample[selectedSamples.size()]);
	}

	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	
		if (!visible)
			return;

		// Runs on each showing, so table input and listener are reset every time.
		populateSamplesTable();
		
		container.layout();
		validateEntries();
		
		// set focus to table viewer
		tableViewer.getTable().setFocus();
		
		// select the first selected sample
		if (selectedSamples != null && !selectedSamples.isEmpty()) {
			// Selects and reveals the first selected sample; the resulting selection event runs
			// handleSamplesSelectionChange again.
			tableViewer.setSelection(new StructuredSelection(getSelectedSampleArray()[0]), true);
		}
	}
	
	/**
	 * Returns all the samples to be listed in the page.
	 *
	 * @return a list with the samples to be listed in the samples page.
	 */
	private List<DELQtSample> getSamplesToList() {
		// An empty list is treated like no list and rebuilt.
		if (samples != null && samples.size() > 0) {
			return samples;
		}

		List<DELQtSample> s;
		s = new ArrayList<DELQtSample>(0);
		// Assigned to the field before filling, so the adds below go into the cached list.
		samples = s;

		DELQtSample sample = null;

		sample = new DELQtSample();
		// The bundle id and template path together locate the template in createProjects; the name
		// is the base project name.
		sample.setBundleId("com.trolltech.qtcppintegrationhelp.examples"); //NON-NLS-1
		sample.setName("AddressBook"); //NON-NLS-1
		sample.setLabel("Qt Address Book sample"); //NON-NLS-1
		sample.setDescription("Qt version of a very simple Address Book application."); //NON-NLS-1
		sample.setTemplatePath("AddressBook");  //NON-NLS-1
		samples.add(sample);

		sample = new DELQtSample();
		sample.setBundleId("com.pelviza.lxnetes.qt.examples"); //NON-NLS-1
		sample.setName("tetrix_qt"); //NON-NLS-1
		sample.setLabel("Qt Tetrix sample"); //NON-NLS-1
		sample.setDescription("Qt version of the classic Tetrix game."); //NON-NLS-1
		sample.setTemplatePath("samples/tetrix_qt");  //NON-NLS-1
		samples.add(sample);
		
		return samples;
	}
	
	
	/**
	 * Initializes the samples table with all the available samples.
	 */
	private void populateSamplesTable() {

		samples = getSamplesToList();
		
		// ArrayContentProvider turns the list into rows, ordered by the viewer sorter.
		tableViewer.setInput(samples);

		// Only one check listener stays attached after repeated showings.
		if (checkStateListener != null)
			tableViewer.removeCheckStateListener(checkStateListener);
		ProjectCheckStateListener l = new ProjectCheckStateListener();
		tableViewer.addCheckStateListener(l);
		checkStateListener = l;

		// Recomputes selectedSamples from whatever is checked or selected after the input reset.
		handleSamplesSelectionChange();
		
		// Shows the current row's description, or an empty form when nothing is selected.
		Object select = ((StructuredSelection) tableViewer.getSelection()).getFirstElement();
		if(select != null && select instanceof DELQtSample) 
			displayDescription((DELQtSample)select);
		else
			displayDescription(null);
	}

	/**
	 * This method should be called to display the information.
	 * 
	 * @param sample the one to get the information from. Can be <code>null</code>
	 */
	protected void displayDescription(DELQtSample sample) {
		StringBuffer buf = new StringBuffer();
		buf.append("<form>"); //NON-NLS-1

		// A null sample yields an empty form, clearing any previous description.
		if (sample != null) {
			buf.append("<p><b>" + sample.getLabel() + "</b></p>");
			String description = sample.getDescription();
			if (description != null) {
				// The description is inserted as form markup, so tags in it are rendered.
				buf.append(description);
			}
		}

		buf.append("</form>"); //NON-NLS-1

		// The two flags ask FormText to parse tags and turn URLs into links.
		formText.setText(buf.toString(), true, true);

		// The text's size changed, so each enclosing composite is laid out again from the inside
		// out.
		formText.getParent().pack();
		formText.getParent().layout();
		formText.getParent().getParent().layout();
		descriptionContainer.layout();
		container.layout();
	}

	
	/**
	 * Adds the newly checked items to the list of selected samples, and removes
	 * the ones unchecked.
	 */
	private void handleSamplesSelectionChange() {
		// Clearing first means unchecked or deselected samples drop out of the list.
		selectedSamples.clear();
		
		Object[] checked;
		// Check mode reads the checkboxes; otherwise the highlighted rows count as the selection.
		if(isCheckTable)
			checked = tableViewer.getCheckedElements();
		else
			checked = ((IStructuredSelection)tableViewer.getSelection()).toArray();
		
		for(int i=0; i<checked.length; i++) {
			// The cast holds because the viewer input is the samples list.
			selectedSamples.add((DELQtSample)checked[i]);
		}
		validateEntries();		
	}
	
	/**
	 * Creation of page content
	 * samples list, description and information about the example
	 */
	public void createControl(Composite parent) {
		SashForm sashForm = new SashForm(parent, SWT.SMOOTH);
		sashForm.setOrientation(SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sashForm.setFont(parent.getFont());

		Composite topComposite = new Composite(sashForm, SWT.NONE);
		topComposite.setLayout(new GridLayout(1, false));

		// createProjectSelectionGroup
		container = createProjectSelectionGroup(topComposite);

		// The select-all buttons only make sense when rows have checkboxes.
		if (isCheckTable) createButtonContainer(topComposite);

		// description of the sample
		descriptionContainer = new Composite(sashForm, SWT.NONE);
		descriptionContainer.setLayout(new GridLayout(1, false));
		descriptionContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Splits the height 3:1, table above description.
		sashForm.setWeights(new int[] { 300, 100 });
		
		createDescriptionField();
		// validateEntries later decides completion once the table is filled.
		setPageComplete(false);
	
		container.setSize(container.computeSize(-1, -1));
		setControl(sashForm);

	}
	
	private Composite createProjectSelectionGroup(Composite parent) {
		// top level group
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setFont(parent.getFont());
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);

		Label configLabel = new Label(composite, SWT.LEFT);
		configLabel.setFont(composite.getFont());
		configLabel.setText("Projects:");

		// table viewer
		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI;
		if (isCheckTable) 
			style = style | SWT.CHECK;

		final Table table = new Table(composite, style);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 180;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(false);
		TableLayout tableLayout = new TableLayout();
		table.setHeaderVisible(false);
		table.setLayout(tableLayout);

		tableViewer = new CheckboxTableViewer(table);
		// The sorter compares label-provider text, so rows appear in label order, e.g. the Address
		// Book sample before Tetrix.
		tableViewer.setSorter(new ViewerSorter());
		tableViewer.setLabelProvider(new ConfigurationLabelProvider());
		tableViewer.setContentProvider(new ArrayContentProvider());

		// show the description of the selected sample and update the selection
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				// Only the first element's description is shown even when several rows are
				// selected.
				Object select =((StructuredSelection) e.getSelection()).getFirstElement();
				if (select != null && select instanceof DELQtSample) {
					displayDescription((DELQtSample) select);
				}
				
				// Runs on every selection change so selectedSamples follows the table in list
				// mode.
				handleSamplesSelectionChange();
			}
		});

		return composite;
	}
	
	/**
	 * Creates a button group on the right hand side.
	 * Currently included: select all, deselect all
	 * @param parent parent composite.
	 */
	private void createButtonContainer(Composite parent) {
		Composite buttonContainer = new Composite(parent, SWT.NONE);
		buttonContainer.setLayout(new GridLayout(2, true));
		buttonContainer.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

		Button button = new Button(buttonContainer, SWT.PUSH);
		button.setText("Select All");
		button.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Programmatic check changes do not notify check-state listeners, so the selection
				// is rebuilt explicitly.
				tableViewer.setAllChecked(true);
				handleSamplesSelectionChange();
				validateEntries();
			}

			// Default selection, such as pressing Enter, behaves like a click.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		setButtonLayoutData(button);

		button = new Button(buttonContainer, SWT.PUSH);
		button.setText("Deselect All");
		button.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				tableViewer.setAllChecked(false);
				handleSamplesSelectionChange();
				validateEntries();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		setButtonLayoutData(button);
	}

	
	/**
	 * Create the composite that will contain the sample description
	 */
	private void createDescriptionField() {
		Composite descriptionComp = new Composite(descriptionContainer, SWT.BORDER); 
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1); 
		descriptionComp.setLayoutData(gridData);
		descriptionComp.setLayout(new GridLayout());
		
		// scrolled text field
		ScrolledFormText formTextPanel = new ScrolledFormText(descriptionComp, true);
		formTextPanel.setBackground(descriptionContainer.getBackground());
		// This FormText is the one displayDescription writes into.
		formText = new FormText(formTextPanel, SWT.NONE);
		formTextPanel.setFormText(formText);

		HyperlinkSettings settings = new HyperlinkSettings(container.getDisplay());
		formTextPanel.getFormText().setHyperlinkSettings(settings);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 300;
		// Keeps the description area short beneath the table.
		gd.heightHint = 70;
		formTextPanel.setLayoutData(gd);
	}
	
	
	/**
	 * Validates the user input. Generates a message if necessary.
	 */
	private void validateEntries() {

		// set the message if the table is empty
		if (tableViewer.getTable().getItems().length == 0) {
			// Shown when the table has no rows; the page cannot complete.
			setMessage("There is no available project samples", INFORMATION); //NON-NLS-1
			setPageComplete(false);
			return;
		}
		
		// set the error message if there are no selections on the table
		if ((isCheckTable && tableViewer.getCheckedElements().length == 0) ||
			(!isCheckTable && (tableViewer.getSelection() == null || tableViewer.getSelection().isEmpty() ))) {
			setMessage("Select at least one project.", ERROR); //NON-NLS-1
			setPageComplete(false);					
			return;
		}
	
		// Both conditions passed, so Next or Finish is enabled and the message cleared.
		setPageComplete(true);
		setMessage(null);
	}

	/**
	 * @see IWizardPage#getNextPage()
	 */
	@Override
	public IWizardPage getNextPage() {
		if (nextPage != null) {
			return nextPage;
		}
		return super.getNextPage();
	}
	
	/**
	 * @see IDialogPage#dispose()
	 */
	@Override
	public void dispose() {
		if (formText != null && !formText.isDisposed()) {
			formText.dispose();
			formText = null;
		} 

		// tableViewer is used without a null check, so this relies on createControl having run.
		if (tableViewer.getLabelProvider() != null) {
			tableViewer.getLabelProvider().dispose();
		}
		if (tableViewer.getContentProvider() != null) {
			tableViewer.getContentProvider().dispose();
		}
		super.dispose();
	}

	protected boolean createProjects(String qtVersion) {
		// Sized to the selection at call time; slots remain null for samples that fail before a
		// name is chosen.
		createdProjects = new IProject[selectedSamples.size()];
		//Get selected samples and import them

		for (int i = 0; i < selectedSamples.size(); i++) {
			try {
				DELQtSample sample = selectedSamples.get(i);
				// locate the sample template and find a free
				// project name
				Bundle pluginBundle = Platform.getBundle(sample.getBundleId());
				// Finds the template folder inside the sample's bundle; toFileURL gives a
				// file-system location for it.
				URL pluginURL = FileLocator.find(pluginBundle, new Path(sample.getTemplatePath()), null);
				Path examplePath = new Path(FileLocator.toFileURL(pluginURL).getPath());
				
				int count = 1;
				IProject project = null;
				// getProject only returns a handle, so the loop tries base, base2, base3 and so on
				// until a name is free; for example, with AddressBook taken it yields
				// AddressBook2.
				do {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(sample.getName());
					if (count != 1) {
						stringBuffer.append(count);
					}
					project = ResourcesPlugin.getWorkspace().getRoot().getProject(stringBuffer.toString());
					count++;
				} while (project != null && project.exists());					
				
				// Recorded before creation, so a later CoreException still leaves the slot filled.
				createdProjects[i] = project;
				
				// main logic to create new project.
				QtProjectCreator creator = new QtProjectCreator(getShell(), project, examplePath, true);
				creator.create(LxQtPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow());
				QtProject qtPrj = new QtProject(project);
				// Stores the caller's Qt version on the new project.
				qtPrj.setQtVersion(qtVersion);
				
				LxnetesQtProjectNature.addNature(project, null);
		
				IWorkbenchPage page = LxQtPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IWorkbenchPartReference part = page.getReference(page.getActivePart());
				// Puts the active workbench part back into its normal, non-maximized state.
				if (part != null) {
					page.setPartState(part, IWorkbenchPage.STATE_RESTORED);
				}
			} catch (IOException e) {
				// Failures are logged and the loop moves on to the next sample.
				LxQtPlugin.logError("Error while getting " + selectedSamples.get(i).getLabel() + " path.", e);				
	
			} catch (CoreException e) {
				LxQtPlugin.logError("Error while adding Digi EL Qt nature.", e);				
	
			}
		}
		// Returns true even when samples failed; getNumberOfCreatedProjects tells how many got a
		// project.
		return true;
	}
	
	public int getNumberOfCreatedProjects() {
		// Counts non-null slots: zero before createProjects runs; with two samples where the first
		// fails at path lookup, the count is 1.
		int count = 0;
		if (createdProjects != null) {
			for (int i = 0; i < createdProjects.length; i++) {
				if (createdProjects[i] != null) {
					count = count + 1;
				}
			}
			return count;
		}
		return count;
	}
	
	public IProject[] getCreatedProjects() {
		return createdProjects;
	}
	
	/**
	 * Shows the description of a sample whose check state changed and selects it.
	 */
	private class ProjectCheckStateListener implements ICheckStateListener {

		/**
		 * Checking or unchecking a row also selects it, and that selection runs the viewer's
		 * selection listener, which rebuilds selectedSamples.
		 */
		public void checkStateChanged(CheckStateChangedEvent event) {
			Object select = event.getElement();			
			if(select != null && select instanceof DELQtSample) {
				displayDescription((DELQtSample)select);			
				tableViewer.setSelection(new StructuredSelection(select));
			}
			else
				displayDescription(null);	
		}
	}


	/**
	 * Returns the label for a configuration element
	 */
	protected class ConfigurationLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * @see LabelProvider#getText(Object)
		 */
		public String getText(Object element) {
			// getText and getColumnText return the same label, so the sorter's order matches what
			// the row shows.
			if (element instanceof DELQtSample) {
				DELQtSample sample = (DELQtSample) element;
				return sample.getLabel();
			}
			return new String("");
		}
		
		public String getColumnText(Object obj, int index) {
			if (obj instanceof DELQtSample) {
				DELQtSample sample = (DELQtSample) obj; 
				return sample.getLabel();
			}
			return new String("");
		}
		
		public Image getColumnImage(Object obj, int index) {
			return null;
		}
	}
	
}
