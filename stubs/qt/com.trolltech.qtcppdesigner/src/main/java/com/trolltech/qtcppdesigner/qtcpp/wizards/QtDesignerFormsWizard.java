/*
 * Stand-in for the Qt integration (com.trolltech.qtcppdesigner), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppdesigner.qtcpp.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/** A new Qt Designer form (.ui): an empty widget. */
public class QtDesignerFormsWizard extends BasicNewResourceWizard {

	private WizardNewFileCreationPage page;

	public void addPages() {
		page = new WizardNewFileCreationPage("NewQtForm", getSelection()) { //$NON-NLS-1$
			protected InputStream getInitialContents() {
				return new ByteArrayInputStream(("<ui version=\"4.0\">\n <class>Form</class>\n <widget class=\"QWidget\" name=\"Form\">\n" //$NON-NLS-1$
						+ "  <property name=\"geometry\">\n   <rect><x>0</x><y>0</y><width>400</width><height>300</height></rect>\n" //$NON-NLS-1$
						+ "  </property>\n </widget>\n</ui>\n").getBytes()); //$NON-NLS-1$
			}
		};
		page.setTitle("Qt Designer Form");
		page.setFileExtension("ui"); //$NON-NLS-1$
		addPage(page);
	}

	public boolean performFinish() {
		return page.createNewFile() != null;
	}
}
