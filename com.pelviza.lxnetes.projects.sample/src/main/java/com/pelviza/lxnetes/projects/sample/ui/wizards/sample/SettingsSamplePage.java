package com.pelviza.lxnetes.projects.sample.ui.wizards.sample;

import com.pelviza.lxnetes.projects.sample.core.IEnumeratedValue;
import com.pelviza.lxnetes.projects.sample.core.IPage;
import com.pelviza.lxnetes.projects.sample.core.IPageControl;
import com.pelviza.lxnetes.projects.sample.core.ISampleProject;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Settings page of one sample: a labelled field per control of the sample's page (a check box for
 * boolean controls, a combo of the enumerated values, a text otherwise). Each change is set as the
 * control's value, which goes to the build options the control is associated with. SamplesPage
 * chains these pages; a next page set with setNextPage comes after this one.
 */
public class SettingsSamplePage extends WizardPage {

	private final IPage page;
	private IWizardPage nextPage = null;

	public SettingsSamplePage(ISampleProject sample, IPage page) {
		super(sample.getIdentifier() + "." + page.getId()); //$NON-NLS-1$
		this.page = page;
		setTitle(sample.getLabel() + ": " + page.getLabel()); //$NON-NLS-1$
		setDescription(page.getDescription());
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		for (final IPageControl control : page.getControls()) {
			new Label(container, SWT.NONE).setText(control.getLabel());
			String type = control.getType();
			if (IPageControl.BOOLEAN_CTRL_TYPE.equals(type)) {
				final Button check = new Button(container, SWT.CHECK);
				check.setSelection(Boolean.valueOf(control.getValue()));
				check.addListener(SWT.Selection, e -> control.setValue(Boolean.toString(check.getSelection())));
			} else if (IPageControl.ENUMERATION_CTRL_TYPE.equals(type)) {
				final Combo combo = new Combo(container, SWT.READ_ONLY);
				final IEnumeratedValue[] values = control.getEnumeratedValues();
				for (int i = 0; i < values.length; i++) {
					combo.add(values[i].getName());
					if (values[i].getValue().equals(control.getValue()))
						combo.select(i);
				}
				combo.addListener(SWT.Selection, e -> control.setValue(values[combo.getSelectionIndex()].getValue()));
			} else {
				final Text text = new Text(container, SWT.BORDER);
				text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				text.setText(control.getValue() != null ? control.getValue() : ""); //$NON-NLS-1$
				text.addListener(SWT.Modify, e -> control.setValue(text.getText()));
			}
		}
		setControl(container);
	}

	public void setNextPage(IWizardPage next) {
		nextPage = next;
	}

	public IWizardPage getNextPage() {
		return nextPage != null ? nextPage : super.getNextPage();
	}
}
