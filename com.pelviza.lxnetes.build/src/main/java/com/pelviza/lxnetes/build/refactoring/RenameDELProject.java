package com.pelviza.lxnetes.build.refactoring;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;

import java.io.IOException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringChangeDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;
import org.eclipse.ltk.core.refactoring.resource.RenameResourceChange;
import org.eclipse.ltk.internal.core.refactoring.RefactoringCoreMessages;
import org.eclipse.ltk.internal.core.refactoring.resource.RenameResourceProcessor;
import org.eclipse.ltk.internal.ui.refactoring.RefactoringUIMessages;
import org.eclipse.ltk.internal.ui.refactoring.actions.AbstractResourcesHandler;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * The command to activate a resource rename refactoring.
 */
public class RenameDELProject extends AbstractResourcesHandler {

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// The Project Explorer first asks whether the rename opens a wizard (true) or edits the
		// name in place, and executes the command again for the rename itself.
		if (HandlerUtil.getVariable(event, "org.eclipse.ltk.ui.refactoring.commands.checkCompositeRename.parameter.key") instanceof Boolean)
			return Boolean.TRUE;
		Shell activeShell= HandlerUtil.getActiveShell(event);
		final ISelection sel= HandlerUtil.getCurrentSelection(event);
		if (sel instanceof IStructuredSelection) {
			// Only a single selected resource opens the wizard. Any other selection does nothing.
			IResource resource= getCurrentResource((IStructuredSelection) sel);
			if (resource != null) {
				RenameDELResourceWizard refactoringWizard= new RenameDELResourceWizard(resource);
				RefactoringWizardOpenOperation op= new RefactoringWizardOpenOperation(refactoringWizard);
				try {
					// Cancellation is ignored, and the handler still returns null.
					op.run(activeShell, "Rename Resource");
				} catch (InterruptedException e) {
					// Do nothing
				}
			}
		}
		return null;
	}

	private IResource getCurrentResource(IStructuredSelection sel) {
		IResource[] resources= getSelectedResources(sel);
		if (resources.length == 1) {
			return resources[0];
		}
		return null;
	}
	
	class RenameDELResourceWizard extends RefactoringWizard {
		public RenameDELResourceWizard(IResource resource) {
				super(new RenameRefactoring(new RenameDELResourceProcessor(resource)), WIZARD_BASED_USER_INTERFACE);
			setDefaultPageTitle(RefactoringUIMessages.RenameResourceWizard_page_title);
			setWindowTitle(RefactoringUIMessages.RenameResourceWizard_window_title);
		}

		@Override
		protected void addUserInputPages() {
			// The refactoring adapts to the processor given to the constructor above.
			RenameDELResourceProcessor processor= getRefactoring().getAdapter(RenameDELResourceProcessor.class);
			addPage(new RenameResourceRefactoringConfigurationPage(processor));
		}
	}
	
	private static class RenameResourceRefactoringConfigurationPage extends UserInputWizardPage {

		private final RenameDELResourceProcessor fRefactoringProcessor;
		private Text fNameField;

		public RenameResourceRefactoringConfigurationPage(RenameDELResourceProcessor elementToRename) {
			super("RenameResourceRefactoringInputPage"); //$NON-NLS-1$
			fRefactoringProcessor= elementToRename;
		}

		/*
		 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
		 */
		public void createControl(Composite parent) {
			Composite composite= new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
			composite.setFont(parent.getFont());

			Label label= new Label(composite, SWT.NONE);
			label.setText("New na&me:");
			label.setLayoutData(new GridData());
			fNameField= new Text(composite, SWT.BORDER);
			// Set before the listener is added, so the initial text is never validated.
			fNameField.setText(fRefactoringProcessor.getNewResourceName());
			fNameField.setFont(composite.getFont());
			fNameField.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
			fNameField.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			});
			fNameField.selectAll();			
			
			// Stays incomplete until the text is edited, because validatePage only runs on
			// modification. Leaving the default name in place cannot finish the wizard.
			setPageComplete(false);
			setControl(composite);			
		}

		@Override
		public void setVisible(boolean visible) {
			if (visible)
				fNameField.setFocus();
			super.setVisible(visible);
		}

		protected final void validatePage() {
			String text= fNameField.getText();

			RefactoringStatus status= fRefactoringProcessor.validateNewElementName(text);
			setPageComplete(status);
		}
		
		@Override
		protected boolean performFinish() {
			// Copies the typed name into the processor before the change is created, both on
			// finish and on moving to the preview.
			initializeRefactoring();
			storeSettings();
			return super.performFinish();
		}

		@Override
		public IWizardPage getNextPage() {
			initializeRefactoring();
			storeSettings();
			return super.getNextPage();
		}

		private void storeSettings() {

		}

		private void initializeRefactoring() {
			fRefactoringProcessor.setNewResourceName(fNameField.getText());
		}

	}

	public class RenameDELResourceProcessor extends RenameResourceProcessor {

		public RenameDELResourceProcessor(IResource resource) {
			super(resource);
		}

		@Override
		public RefactoringStatus checkInitialConditions(IProgressMonitor pm)
				throws CoreException {
			// Overrides the inherited checks and always returns an OK status.
			return new RefactoringStatus();
		}

		@Override
		public Change createChange(IProgressMonitor pm) throws CoreException {
			// One unit of work for the whole change creation.
			pm.beginTask("", 1); //$NON-NLS-1$
			try {
				// Built from the resource path and the name held when the change is created.
				RenameDELResourceChange change= new RenameDELResourceChange(getResource().getFullPath(), getNewResourceName());
				change.setDescriptor(new RefactoringChangeDescriptor(createDescriptor()));
				return change;
			} finally {
				pm.done();
			}
		}
	}
	
	public class RenameDELResourceChange extends RenameResourceChange {

		private final String fNewName;
		private final IPath fResourcePath;

		/**
		 * NULL_STAMP unless this is an undo change.
		 */
		private final long fStampToRestore;

		/**
		 * Creates a new rename resource change.
		 * @param resourcePath the path of the resource to rename
		 * @param newName the new name of the resource.
		 */
		public RenameDELResourceChange(IPath resourcePath, String newName) {
			super(resourcePath, newName);
			fResourcePath= resourcePath;
			fStampToRestore= IResource.NULL_STAMP;
			fNewName = newName;
		}

		/**
		 * Creates a new rename resource change with a previous stamp.
		 * @param resourcePath the path of the resource to rename
		 * @param newName the new name of the resource.
		 * @param stampToRestore the previous stamp of the element to rename.
		 */
		protected RenameDELResourceChange(IPath resourcePath, String newName, long stampToRestore) {
			super(resourcePath, newName, stampToRestore);
			fResourcePath= resourcePath;
			fStampToRestore= stampToRestore;
			fNewName = newName;
		}

		/*
		 * @see org.eclipse.ltk.core.refactoring.Change#perform(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public Change perform(IProgressMonitor pm) throws CoreException {
			try {
				pm.beginTask(RefactoringCoreMessages.RenameResourceChange_progress_description, 1);
				
				IResource resource = getModifiedResource();
				// Captured before any move so that the undo change can restore it.
				long currentStamp= resource.getModificationStamp();
				// Sibling path holding the new name, e.g. "/foo" with new name "bar" gives "/bar".
				IPath newPath = fResourcePath.removeLastSegments(1).append(fNewName);

				// Rename nature side profile root filesystem folder, if present.
				// If rootfs folder is not present, then simply perform the project rename
				// If rootfs folder is present, then:
				// 		- move rootfs folder from project to workspace
				//		- perform project rename
				//		- move rootfs folder from workspace to renamed project
				if (resource instanceof IProject && ((IProject)resource).hasNature("com.pelviza.lxnetes.build.LxNETESPrjNature")) {
					IProject prj = (IProject)resource;
					// Path is relative to the project. A null result means no rootfs folder, so
					// the project takes the plain rename path.
					IResource rootfsFolder = prj.findMember("build/rootfs");
					if (rootfsFolder != null) {
						int erno = -1;
						try {
							// Move rootfs folder to workspace
							IPath workspaceLoc = LxnetesBuildPlugin.getWorkspace().getRoot().getLocation();
							// The rootfs folder is moved with the system mv command, outside the
							// Eclipse resource API, so the workspace does not see the move until
							// refreshLocal below runs. Example: with the workspace at /ws,
							// project foo's build/rootfs becomes /ws/rootfs.
							IPath rootfsLoc = rootfsFolder.getLocation();
							Process p = Runtime.getRuntime().exec(new String[] { "mv", rootfsLoc.toOSString(), workspaceLoc.toOSString() });
							erno = p.waitFor();
							if (erno == 0) {
								try {
									// Refresh so that the workspace tree no longer lists build/rootfs
									// before the project is moved.
									resource.refreshLocal(IResource.DEPTH_INFINITE, pm);
									// Rename project
									resource.move(newPath, IResource.SHALLOW, pm);
								} catch (CoreException e) {
									// Put rootfs back into the project that was not renamed
									Runtime.getRuntime().exec(new String[] { "mv", workspaceLoc.append("rootfs").toOSString(), rootfsLoc.removeLastSegments(1).toOSString() }).waitFor();
									resource.refreshLocal(IResource.DEPTH_INFINITE, pm);
									throw e;
								}
								// Handle for the renamed project. Its location is /ws/bar for a
								// project in the workspace; a project outside it keeps its folder.
								prj = LxnetesBuildPlugin.getWorkspace().getRoot().getProject(fNewName);
								// Move rootfs folder into recently modified project
								p = Runtime.getRuntime().exec(new String[] { "mv", workspaceLoc.append("rootfs").toOSString(), prj.getLocation().append("build").toOSString() });
								// The project has already been renamed at this point. A nonzero
								// status from this mv undoes the rename before the throw below.
								erno = p.waitFor();
								if (erno != 0) {
									prj.move(fResourcePath, IResource.SHALLOW, pm);
									Runtime.getRuntime().exec(new String[] { "mv", workspaceLoc.append("rootfs").toOSString(), rootfsLoc.removeLastSegments(1).toOSString() }).waitFor();
									resource.refreshLocal(IResource.DEPTH_INFINITE, pm);
									prj = (IProject)resource;
								}
								// Refreshing picks up the rootfs folder that mv placed under the
								// build folder of the project's location.
								if (erno == 0)
									prj.refreshLocal(IResource.DEPTH_INFINITE, pm);
							}
							// Covers both mv calls. If the first one fails, the project is never
							// renamed.
							if (erno != 0)
								throw new CoreException(new Status(Status.ERROR, "com.pelviza.lxnetes.build", "Error while renaming project " + prj.getName() + " to " + fNewName));
						} catch (IOException e) {
							throw new CoreException(new Status(Status.ERROR, "com.pelviza.lxnetes.build", "Error while renaming project " + prj.getName() + " to " + fNewName, e));
						} catch (InterruptedException e) {
							throw new CoreException(new Status(Status.ERROR, "com.pelviza.lxnetes.build", "Error while renaming project " + prj.getName() + " to " + fNewName, e));
						}
					} else {
						// No rootfs folder found => perform project rename as usual
						resource.move(newPath, IResource.SHALLOW, pm);
					}
				} else {
					// Not a LxNETES project => perform resource rename as usual
					resource.move(newPath, IResource.SHALLOW, pm);
				}

				// Set only when this change was built as an undo through the three-argument
				// constructor. NULL_STAMP means there is nothing to restore.
				if (fStampToRestore != IResource.NULL_STAMP) {
					IResource newResource= ResourcesPlugin.getWorkspace().getRoot().findMember(newPath);
					newResource.revertModificationStamp(fStampToRestore);
				}
				
				String oldName= fResourcePath.lastSegment();
				// The undo change renames newPath back to the old name, so undoing also goes
				// through this perform and moves rootfs again.
				return new RenameDELResourceChange(newPath, oldName, currentStamp);
				
			} finally {
				pm.done();
			}	
		}
	}
}
