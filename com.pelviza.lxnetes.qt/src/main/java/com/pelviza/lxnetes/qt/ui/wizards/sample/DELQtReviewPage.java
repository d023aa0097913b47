/*
 * Shows a read-only summary of the samples picked earlier in the wizard and lets the user finish.
 * createControl builds a scrolled form text and marks the page incomplete. Each later setVisible
 * call rebuilds the form markup from the wizard's current selection, and showing the page marks it
 * complete so Finish is enabled. dispose releases the form text before the page itself.
 */
package com.pelviza.lxnetes.qt.ui.wizards.sample;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public class DELQtReviewPage extends WizardPage {
	/*
	 * The wizard owning this page.
	 */
	private DELQtSamplesWizard wizard;
	
	/**
	 * Null until createControl runs, which is why setVisible checks it before updating.
	 */
	private ScrolledFormText formText;
	
	/**
	 * Constructor for the last page of the wizard.
	 * 
	 * @param wizard the wizard owning this page.
	 */
	public DELQtReviewPage(DELQtSamplesWizard wizard){
		super("last"); //NON-NLS-1
		this.wizard = wizard;
		setTitle("Review");
		setDescription("Review the selected samples. Press Finish to create the Digi EL Qt Sample projects. " +
				"Press Back to make changes."); //NON-NLS-1
	}
	
	@Override
	public void dispose() {
		if (formText != null && !formText.isDisposed()) {
			formText.dispose();
			formText = null;
		} 
		super.dispose();
	}
	
	public void setVisible(boolean visible) {
		// Rebuilt on every visibility change, so selections changed after pressing Back are
		// reflected.
		if (formText != null) {
			updateContent();
		}
		super.setVisible(visible);
		if (visible) {
			setPageComplete(true);
		}
	}
	
	private void updateContent() {
	
		// Clears any message left from an earlier showing.
		setMessage(null); //NON-NLS-1	
		
		StringBuffer buf = new StringBuffer();
		buf.append("<form>"); //NON-NLS-1
		
		String desc = "";
		List<DELQtSample> samples = wizard.getSelectedSamples();

		Iterator<DELQtSample> iter = samples.iterator(); 
		while(iter.hasNext()) {
			DELQtSample sample = iter.next();
			String d = sample.getDescription();
			// Without this, string concatenation would print the word null into the form.
			if (d == null) 
				d = "";
			// Each sample becomes one list item with bold label, project name and description,
			// followed by a spacer paragraph.
			desc += "<li style=\"text\"><b>* " + sample.getLabel() + "</b>"; //NON-NLS-1
			desc += "<br/><br/> Project Name: " + sample.getName(); //NON-NLS-1
			desc += "<br/><br/> Description: " + d + "</li>"; //NON-NLS-1
			desc += "<p><br/></p>"; //NON-NLS-1
		}	
		// NLS.bind puts the item list in place of {0}; with no samples selected only the heading
		// appears.
		buf.append(NLS.bind("<p>You have selected the following sample(s):</p>{0}<p></p>", desc)); //NON-NLS-1
		buf.append("<p>If the selection is correct, press <b>Finish</b> to create the sample(s).</p>"); //NON-NLS-1
		
		buf.append("</form>"); //NON-NLS-1
		
		formText.setText(buf.toString());
	
	}
	/** 
	 * @see IDialogPage#createControl
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		
		formText = new ScrolledFormText(container, true);
		formText.setBackground(parent.getBackground());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 300;
		gd.heightHint = 300;
		formText.setLayoutData(gd);
		
		HyperlinkSettings settings = new HyperlinkSettings(parent.getDisplay());
		formText.getFormText().setHyperlinkSettings(settings);
		
		setControl(container);
		// Stays incomplete until setVisible(true) marks it complete.
		setPageComplete(false);
	}
}
