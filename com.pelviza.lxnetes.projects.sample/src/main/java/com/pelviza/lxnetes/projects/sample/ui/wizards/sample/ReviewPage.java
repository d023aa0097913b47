package com.pelviza.lxnetes.projects.sample.ui.wizards.sample;

import com.pelviza.lxnetes.projects.sample.core.ISampleProject;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * Last page after the samples page and the sample settings pages: it lists the samples selected on
 * the samples page as form markup, and it can be completed only after it has been shown.
 */
public class ReviewPage extends WizardPage {

	private final SamplesPage samplesPage;

	private ScrolledFormText formText;

	public ReviewPage(SamplesPage samplesPage) {
		super("last"); //$NON-NLS-1$
		this.samplesPage = samplesPage;
		setTitle("Review");
		setDescription("Review the selected samples. Press Finish to create the sample projects. Press Back to make changes.");
	}

	public void setVisible(boolean visible) {
		if (formText != null)
			updateContent();
		super.setVisible(visible);
		if (visible)
			setPageComplete(true);
	}

	private void updateContent() {
		String desc = ""; //$NON-NLS-1$
		for (ISampleProject sample : samplesPage.getSelectedSamples()) {
			String d = sample.getDescription() != null ? escape(sample.getDescription()) : ""; //$NON-NLS-1$
			desc += "<li style=\"text\"><b>* " + escape(sample.getLabel()) + "</b>"; //$NON-NLS-1$ //$NON-NLS-2$
			desc += "<br/><br/> Project Name: " + escape(sample.getName()); //$NON-NLS-1$
			desc += "<br/><br/> Description: " + d + "</li><p><br/></p>"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		formText.setText("<form>" + NLS.bind("<p>You have selected the following sample(s):</p>{0}<p></p>", desc) //$NON-NLS-1$ //$NON-NLS-2$
				+ "<p>If the selection is correct, press <b>Finish</b> to create the sample(s).</p></form>"); //$NON-NLS-1$
	}

	static String escape(String s) {
		if (s == null)
			return s;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		formText = new ScrolledFormText(container, true);
		formText.setBackground(parent.getBackground());
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 300;
		gd.heightHint = 300;
		formText.setLayoutData(gd);
		formText.getFormText().setHyperlinkSettings(new HyperlinkSettings(parent.getDisplay()));
		setControl(container);
		setPageComplete(false);
	}
}
