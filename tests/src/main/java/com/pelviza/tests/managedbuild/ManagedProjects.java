package com.pelviza.tests.managedbuild;

import com.pelviza.tests.UI;
import com.pelviza.tests.build.LxNETESProjects;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Managed C/C++ projects made with a new application wizard as a user fills it (name, then on the
 * Install page "Install build output file" and the install directory), with the SDK stand-in.
 */
class ManagedProjects {

	/** Makes the project (installDir null: install left unchecked) and waits for the wizard to close. */
	static IProject create(INewWizard wizard, String name, String installDir) {
		return create(wizard, name, installDir, null);
	}

	/** The same, of the project type with this name (null: the type the page selects first). */
	static IProject create(INewWizard wizard, String name, String installDir, String type) {
		LxNETESProjects.useSDK();
		LxNETESProjects.delete(name);
		Shell shell = UI.get(() -> {
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			LxNETESProjects.find(dialog.getShell(), Text.class).setText(name);
			if (type != null) {
				Tree types = LxNETESProjects.find(dialog.getShell(), Tree.class);
				types.setSelection(Arrays.stream(types.getItems()).filter(item -> item.getText().equals(type)).findFirst().get());
			}
			if (installDir != null) {
				LxNETESProjects.find(dialog.getShell(), Button.class, IDialogConstants.NEXT_ID).notifyListeners(SWT.Selection, new Event());
				Composite installPage = (Composite) wizard.getPages()[1].getControl();
				Button install = checkBox(installPage);
				install.setSelection(true);
				install.notifyListeners(SWT.Selection, new Event());
				LxNETESProjects.find(installPage, Text.class).setText(installDir);
			}
			return dialog.getShell();
		});
		LxNETESProjects.press(shell, IDialogConstants.FINISH_ID);
		LxNETESProjects.waitFor(() -> UI.get(shell::isDisposed));
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	private static Button checkBox(Control control) {
		if (control instanceof Button && (control.getStyle() & SWT.CHECK) != 0)
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = checkBox(child);
				if (found != null)
					return found;
			}
		return null;
	}
}
