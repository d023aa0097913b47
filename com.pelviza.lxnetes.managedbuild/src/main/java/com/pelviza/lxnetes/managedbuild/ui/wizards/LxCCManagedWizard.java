/*
 * New-project wizard for C++ projects. getNatures lists the C, C++ and managed-project nature IDs,
 * and continueCreation adds those same natures to the created project in that order. The default
 * page image is taken from LxMngBuildUIImages.
 */
package com.pelviza.lxnetes.managedbuild.ui.wizards;

import com.pelviza.lxnetes.managedbuild.LxMngBuildUIImages;
import com.pelviza.lxnetes.managedbuild.internal.ui.LxManagedWizard;
import com.pelviza.lxnetes.managedbuild.nature.LxNETESManagedProjectNature;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Digi EL Application/Library C++ Project wizard class
 * 
 */
public class LxCCManagedWizard extends LxManagedWizard {

	protected static final String LX_EXECUTABLE_PROJECT_TYPE_ID = "com.pelviza.lxnetes.managedbuild.lxnetesExecutable"; //$NON-NLS-1$
	protected static final String LX_STATIC_LIB_PROJECT_TYPE_ID = "com.pelviza.lxnetes.managedbuild.lxnetesSharedLib"; //$NON-NLS-1$
	protected static final String LX_SHARED_LIB_PROJECT_TYPE_ID = "com.pelviza.lxnetes.managedbuild.lxnetesLib"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	public LxCCManagedWizard() {
		super("Digi EL Application/Library C++ Project Wizard", "Create a new Digi EL Application/Library C++ Project."); //$NON-NLS-1$ //$NON-NLS-2$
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
		// The order and IDs match the natures added in continueCreation.
		return new String[] { "org.eclipse.cdt.core.cnature", "org.eclipse.cdt.core.ccnature", "com.pelviza.lxnetes.managedbuild.LxNETESManagedPrjNature" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Natures are added one after another, so a CoreException stops the later ones. It is rethrown
	 * as an IllegalStateException carrying the status message, with the original exception as its
	 * cause, and the project is returned only on success.
	 */
	protected IProject continueCreation(IProject prj) {
		try {
			// A CoreException stops the remaining additions and is passed on to the caller.
			CProjectNature.addCNature(prj, new NullProgressMonitor());
			CCProjectNature.addCCNature(prj, new NullProgressMonitor());
			LxNETESManagedProjectNature.addNature(prj, new NullProgressMonitor());
		} catch (CoreException e) {
			throw new IllegalStateException(e.getStatus().getMessage(), e);
		}
		return prj;
	}

	@Override
	protected void initializeDefaultPageImageDescriptor() {
		// The image is looked up by key in LxMngBuildUIImages.
		setDefaultPageImageDescriptor(LxMngBuildUIImages.getImageDescriptor("IMG_WIZ_LX_APP")); //$NON-NLS-1$
	}
}
