/*
 * Intro action that opens the new LxNETES project wizard in a 450 by 500 dialog on the UI thread
 * and reports to the intro framework whether the user finished it.
 */
package com.pelviza.lxnetes.build.ui;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.ui.wizards.LxNETESProject;

import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

/**
 * Intro action that opens the new LxNETES project wizard.
 */
public class OpenLxProjectWizardAction extends Action implements IIntroAction{
	public void run(IIntroSite site, Properties params) {
		Runnable r = new Runnable() {
			public void run() {
				final LxNETESProject wizard = new LxNETESProject();
				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
				try {
					WizardDialog dialog = new WizardDialog(LxnetesBuildPlugin.getDefault()
							.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
					dialog.create();
					dialog.setPageSize(450, 500);
					int result = dialog.open();
					// notifyResult gets true only for OK_ID, so cancel and any other return code
					// report false.
					notifyResult(result == IDialogConstants.OK_ID ? true : false); // can also be CANCEL_ID if user cancels
				} catch (Exception e) {				
					LxnetesBuildPlugin.logError("DigiELWizardPage", e);
				} 
			}
		};

		Shell currentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// asyncExec queues the runnable on the active window's display and returns before the
		// wizard opens.
		currentShell.getDisplay().asyncExec(r);
	}
}
