package com.pelviza.lxnetes.build.internal.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;

/**
 * The wizards that this project's bundles (com.pelviza.*) register as org.eclipse.ui.newWizards,
 * as actions for the New Project, New File and New Folder drop-downs: a wizard with
 * project="true" is a project wizard; one whose class is given with the parameter folder=true is
 * a folder wizard; any other is a file wizard.
 */
public class DELWizardRegistry {

	private static final int PROJECT = 0, FILE = 1, FOLDER = 2;

	public static IAction[] getProjectWizardActions() {
		return getWizardActions(PROJECT);
	}

	public static IAction[] getFileWizardActions() {
		return getWizardActions(FILE);
	}

	public static IAction[] getFolderWizardActions() {
		return getWizardActions(FOLDER);
	}

	private static IAction[] getWizardActions(int kind) {
		List<IAction> actions = new ArrayList<IAction>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.newWizards")) { //$NON-NLS-1$
			if (element.getName().equals("wizard") && element.getContributor().getName().startsWith("com.pelviza.") //$NON-NLS-1$ //$NON-NLS-2$
					&& kindOf(element) == kind) {
				IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(element.getAttribute("id")); //$NON-NLS-1$
				if (descriptor != null)
					actions.add(new OpenWizardAction(descriptor));
			}
		}
		return actions.toArray(new IAction[actions.size()]);
	}

	private static int kindOf(IConfigurationElement wizard) {
		if (Boolean.parseBoolean(wizard.getAttribute("project"))) //$NON-NLS-1$
			return PROJECT;
		for (IConfigurationElement classElement : wizard.getChildren("class")) //$NON-NLS-1$
			for (IConfigurationElement parameter : classElement.getChildren("parameter")) //$NON-NLS-1$
				if ("folder".equals(parameter.getAttribute("name")) && Boolean.parseBoolean(parameter.getAttribute("value"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					return FOLDER;
		return FILE;
	}

	/** Opens the wizard on the active window's selection. */
	private static class OpenWizardAction extends Action {

		private final IWizardDescriptor descriptor;

		OpenWizardAction(IWizardDescriptor descriptor) {
			super(descriptor.getLabel(), descriptor.getImageDescriptor());
			setToolTipText(descriptor.getDescription());
			this.descriptor = descriptor;
		}

		public void run() {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			try {
				INewWizard wizard = (INewWizard) descriptor.createWizard();
				IStructuredSelection selection = window.getSelectionService().getSelection() instanceof IStructuredSelection
						? (IStructuredSelection) window.getSelectionService().getSelection() : StructuredSelection.EMPTY;
				wizard.init(PlatformUI.getWorkbench(), selection);
				new WizardDialog(window.getShell(), wizard).open();
			} catch (CoreException e) {
				LxnetesBuildPlugin.errorDialog(window.getShell(), getText(), e.getMessage(), e);
			}
		}
	}
}
