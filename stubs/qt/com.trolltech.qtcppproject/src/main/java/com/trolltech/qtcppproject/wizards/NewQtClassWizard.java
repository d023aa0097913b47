/*
 * Stand-in for the Qt integration (com.trolltech.qtcppproject), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppproject.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/** A new Qt widget class: its header (the file the page names) and its source next to it. */
public class NewQtClassWizard extends BasicNewResourceWizard {

	private WizardNewFileCreationPage page;

	public void addPages() {
		page = new WizardNewFileCreationPage("NewQtClass", getSelection()) { //$NON-NLS-1$
			protected InputStream getInitialContents() {
				String name = className();
				return stream(header(name));
			}
		};
		page.setTitle("Qt Gui Class");
		page.setDescription("The class header; its source goes next to it");
		page.setFileExtension("h"); //$NON-NLS-1$
		addPage(page);
	}

	private String className() {
		return new Path(page.getFileName()).removeFileExtension().lastSegment();
	}

	/** The header of the widget class cls. */
	static String header(String cls) {
		return "#include <QWidget>\n\nclass " + cls + " : public QWidget\n{\n\tQ_OBJECT\n\npublic:\n\t" //$NON-NLS-1$ //$NON-NLS-2$
				+ cls + "(QWidget *parent = 0);\n};\n"; //$NON-NLS-1$
	}

	/** The source of the widget class cls, its header headerName, with body in its constructor. */
	static String source(String headerName, String cls, String body) {
		return "#include \"" + headerName + "\"\n\n" + cls + "::" + cls + "(QWidget *parent)\n\t: QWidget(parent)\n{\n" + body + "}\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}

	public boolean performFinish() {
		IFile header = page.createNewFile();
		if (header == null)
			return false;
		String name = className();
		try {
			header.getParent().getFile(new Path(name + ".cpp")).create(stream(source(header.getName(), name, "")), false, null); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (CoreException e) {
			ErrorDialog.openError(getShell(), getWindowTitle(), null, e.getStatus());
			return false;
		}
		selectAndReveal(header);
		return true;
	}
}
