/*
 * Reuses the Qt new-class wizard and changes only its window title.
 */
package com.pelviza.lxnetes.qt.ui.wizards;

import com.trolltech.qtcppproject.wizards.NewQtClassWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Creates a simple new class.
 * 
 */
@SuppressWarnings("restriction")
public class LxNewQtClassWizard extends NewQtClassWizard {
	public LxNewQtClassWizard() {
		super();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		// This is set after super.init, so it replaces any title the base init assigns.
		setWindowTitle("New Qt Gui Class");
	}	
}
