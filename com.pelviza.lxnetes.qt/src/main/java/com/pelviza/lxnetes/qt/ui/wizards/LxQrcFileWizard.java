/*
 * Reuses the Qt resource-file wizard and changes only its window title.
 */
package com.pelviza.lxnetes.qt.ui.wizards;

import com.trolltech.qtcppproject.wizards.QrcFileWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

@SuppressWarnings("restriction")
public class LxQrcFileWizard extends QrcFileWizard {
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		super.init(workbench, selection);
		// This runs after super.init, so this title is the one left in place.
		setWindowTitle("New Qt Resource File");
	}

}
