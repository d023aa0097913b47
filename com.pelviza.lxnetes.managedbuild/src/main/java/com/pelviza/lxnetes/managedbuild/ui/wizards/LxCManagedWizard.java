/*
 * New-project wizard for C projects. It declares the C and managed-project nature IDs and adds
 * those two natures, in that order, to the created project in continueCreation. No C++ nature is
 * involved.
 */
package com.pelviza.lxnetes.managedbuild.ui.wizards;

import com.pelviza.lxnetes.managedbuild.internal.ui.LxManagedWizard;
import com.pelviza.lxnetes.managedbuild.nature.LxNETESManagedProjectNature;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Digi EL Application/Library C Project wizard class
 *
 */
public class LxCManagedWizard extends LxManagedWizard {

	protected static final String LX_EXECUTABLE_PROJECT_TYPE_ID = "com.pelviza.lxnetes.managedbuild.lxnetesExecutable"; //$NON-NLS-1$
	protected static final String LX_STATIC_LIB_PROJECT_TYPE_ID = "com.pelviza.lxnetes.managedbuild.lxnetesSharedLib"; //$NON-NLS-1$
	protected static final String LX_SHARED_LIB_PROJECT_TYPE_ID = "com.pelviza.lxnetes.managedbuild.lxnetesLib"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public LxCManagedWizard() {
		super("Digi EL Application/Library C Project Wizard", "Create a new Digi EL Application/Library C Project."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,org.eclipse
	 * .jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
	}

	public String[] getNatures() {
		// Matches the two natures added in continueCreation.
		return new String[] { "org.eclipse.cdt.core.cnature", "com.pelviza.lxnetes.managedbuild.LxNETESManagedPrjNature" }; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A CoreException from either addition skips the rest and is rethrown wrapped in a
	 * RuntimeException whose message is taken from the cause's toString.
	 */
	protected IProject continueCreation(IProject prj) {
		try {
			// A CoreException stops the remaining additions and is rethrown unchecked.
			CProjectNature.addCNature(prj, new NullProgressMonitor());
			LxNETESManagedProjectNature.addNature(prj, new NullProgressMonitor());
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
		return prj;
	}
}
