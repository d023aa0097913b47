/*
 * Stand-in for the Qt integration (com.trolltech.qtcppproject), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppproject.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/** A new Qt resource collection file (.qrc) with an empty resource list. */
public class QrcFileWizard extends BasicNewResourceWizard {

	private WizardNewFileCreationPage page;

	public void addPages() {
		page = new WizardNewFileCreationPage("NewQrcFile", getSelection()) { //$NON-NLS-1$
			protected InputStream getInitialContents() {
				return new ByteArrayInputStream("<!DOCTYPE RCC>\n<RCC version=\"1.0\">\n<qresource prefix=\"/\">\n</qresource>\n</RCC>\n".getBytes()); //$NON-NLS-1$
			}
		};
		page.setTitle("Qt Resource File");
		page.setFileExtension("qrc"); //$NON-NLS-1$
		addPage(page);
	}

	public boolean performFinish() {
		return page.createNewFile() != null;
	}
}
