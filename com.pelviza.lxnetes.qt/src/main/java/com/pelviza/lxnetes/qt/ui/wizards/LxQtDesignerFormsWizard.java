/*
 * Reuses the Qt Designer form wizard and changes only the window title, which init sets after the
 * inherited setup.
 */
package com.pelviza.lxnetes.qt.ui.wizards;

import com.trolltech.qtcppdesigner.qtcpp.wizards.QtDesignerFormsWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

@SuppressWarnings("restriction")
public class LxQtDesignerFormsWizard extends QtDesignerFormsWizard {

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		setWindowTitle("New Qt Form");
	}
}
