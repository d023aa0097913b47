/*
 * Stand-in for CDT (org.eclipse.cdt.ui), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.ui.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * The common C/C++ project wizard: its main page {@link #fMainPage}, then the custom pages of the
 * point <code>org.eclipse.cdt.managedbuilder.ui.newWizardPages</code> (wizardPage: pageClass,
 * operationClass). Finish creates and opens the project where the main page says, records its
 * project type (persistent property <code>org.eclipse.cdt.managedbuilder.core:projectType</code>), lets the subclass go on with {@link #continueCreation}, then runs
 * the custom pages' operations.
 */
public abstract class CDTCommonProjectWizard extends BasicNewResourceWizard {

	public CDTMainWizardPage fMainPage;

	protected IProject lastProject;

	private final String description;
	private final List<IRunnableWithProgress> operations = new ArrayList<IRunnableWithProgress>();

	public CDTCommonProjectWizard(String title, String description) {
		this.description = description;
		setWindowTitle(title);
		setNeedsProgressMonitor(true);
	}

	/** Goes on with the created, open project (natures); returns the project. */
	protected abstract IProject continueCreation(IProject prj);

	public void addPages() {
		fMainPage = new CDTMainWizardPage("basicCDTPage"); //$NON-NLS-1$
		fMainPage.setTitle(getWindowTitle());
		fMainPage.setDescription(description);
		addPage(fMainPage);
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.cdt.managedbuilder.ui", "newWizardPages")) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				addPage((IWizardPage) element.createExecutableExtension("pageClass")); //$NON-NLS-1$
				if (element.getAttribute("operationClass") != null) //$NON-NLS-1$
					operations.add((IRunnableWithProgress) element.createExecutableExtension("operationClass")); //$NON-NLS-1$
			} catch (CoreException e) {
				Platform.getLog(getClass()).log(e.getStatus());
			}
		}
	}

	/**
	 * Only the main page is made up front; the custom pages are made when they are shown, after the
	 * main page is filled in.
	 */
	public void createPageControls(Composite pageContainer) {
		fMainPage.createControl(pageContainer);
	}

	/** The project the wizard created last. */
	public IProject getLastProject() {
		return lastProject;
	}

	public boolean performFinish() {
		final IProject project = fMainPage.getProjectHandle();
		final String projectType = fMainPage.getProjectTypeId();
		final IProjectDescription projectDescription = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
		if (!fMainPage.useDefaults())
			projectDescription.setLocation(fMainPage.getLocationPath());
		try {
			getContainer().run(false, true, new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor) throws CoreException {
					project.create(projectDescription, monitor);
					project.open(monitor);
					project.setPersistentProperty(new QualifiedName("org.eclipse.cdt.managedbuilder.core", "projectType"), projectType); //$NON-NLS-1$ //$NON-NLS-2$
					lastProject = continueCreation(project);
				}
			});
			for (IRunnableWithProgress operation : operations)
				getContainer().run(false, true, operation);
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), getWindowTitle(), e.getTargetException().getMessage());
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}
}
