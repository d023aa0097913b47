/*
 * Workbench action delegate that opens a selected remote file read-only in the default text
 * editor. selectionChanged stores the selection and enables the action only for non-directories,
 * checking that a link's target exists over a short-lived remote connection. run reads the file in
 * a background job, wraps the text as editor input and opens the editor on the UI thread. run uses
 * the selection stored by selectionChanged, which records it only once setActivePart has supplied
 * a part.
 */
package com.pelviza.lxnetes.ui.views.actions;

import com.pelviza.lxnetes.internal.RemoteCommandLauncher;
import com.pelviza.lxnetes.internal.ui.RemoteFile;
import com.pelviza.lxnetes.internal.ui.RemoteFileException;
import com.pelviza.lxnetes.internal.ui.remoteExploration.StringInput;
import com.pelviza.lxnetes.internal.ui.remoteExploration.StringStorage;
import com.pelviza.lxnetes.ui.LxUiPlugin;

import java.io.File;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/** Displays the contents of a remote file in an Editor. */
@SuppressWarnings("restriction")
public class ViewFileAction implements IObjectActionDelegate {

	private ISelection selection;
	private IWorkbenchPart targetPart;

	public ViewFileAction() { }

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
	
	/**
	 * When we click on the button, we need to display an file editor in the workbench window.
	 */
	public void run(IAction action) {

		// Only the first selected element is used, and it must be a RemoteFile.
		Object selected_file = ((IStructuredSelection)selection).getFirstElement();
		if (selected_file != null) {
			final String path = ((RemoteFile)selected_file).getPath();
			
			if (!((RemoteFile)selected_file).isDirectory()) {
				
				Job openFileJob = new Job("Open remote file") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						monitor.beginTask("Opening remote file " + path + " ...", 3);

						try {
							// The remote read runs on the job's thread, so the UI does not wait on
							// it; the text becomes in-memory storage named by its path.
							String fileContents = RemoteFile.readFile(path);
							monitor.worked(1);
							IStorage storage = new StringStorage(fileContents, path);
							final IStorageEditorInput input = new StringInput(storage);
							final IWorkbenchPage page = targetPart.getSite().getPage();
							monitor.worked(1);
							if (page != null) {
								// Editors can only be opened on the UI thread, so syncExec hands
								// the call over and blocks the job until it returns.
								Display.getDefault().syncExec(new Runnable() {
									@Override
									public void run() {
										try {
											page.openEditor(input, "org.eclipse.ui.DefaultTextEditor");
										} catch (PartInitException e) {
											LxUiPlugin.logError("Error while opening a remote file", e);
										}	
									}
								});
							}
						} catch (RemoteFileException e) {
							// Failures are only logged, so the job still ends with OK status.
							LxUiPlugin.logError("Error while opening a remote file: " + e.getMessage(), e);
						}

						monitor.done();
						return Status.OK_STATUS;
					}

				};
				PlatformUI.getWorkbench().getProgressService()
						.showInDialog(LxUiPlugin.getStandardDisplay().getActiveShell(), openFileJob);
				openFileJob.schedule();
			}
		}
	}

	/**
	 * Enables the button only if the selected item is a file and not a directory;
	 * for a link, only if its target exists on the remote side.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (targetPart != null) {
			boolean isFile = false;
			this.selection = selection;
			Object selected_file = ((IStructuredSelection)selection).getFirstElement();
			if (selected_file != null && !((RemoteFile)selected_file).isDirectory()) {
				RemoteFile remotefile = (RemoteFile)selected_file;
				String l = remotefile.getLink();
				if (l != null && l.length() > 0) {
					File link = new File(l);
					RemoteCommandLauncher launcher = RemoteCommandLauncher.connectToCurrent();
					if (launcher != null && launcher.isConnected()) {
						// A bare target such as "x" (parent null) or "./x" is looked up in the
						// link's own directory.
						if (link.getParent() == null || link.getParent().equals(".")) {
							isFile = launcher.checkRemoteFileExists(remotefile.getParent().getPath(), link.getName());
						} else if (l.startsWith("/")) {
							// An absolute target such as "/etc/hosts" checks for "hosts" in
							// "/etc".
							isFile = launcher.checkRemoteFileExists(link.getParent(), link.getName());
						} else {
							// A relative target such as "../x" in "/home/u" checks for "x" in
							// "/home/u/..".
							isFile = launcher.checkRemoteFileExists(
									remotefile.getParent().getPath() + "/" + link.getParent(), link.getName());
						}
						// A new connection is opened on each selection change and closed here;
						// without a connected launcher, isFile stays false.
						launcher.disconnect();
					}
				} else {
					// Plain files without a link are enabled without contacting the remote side.
					isFile = true;
				}
			}
			action.setEnabled(isFile);
		}
			
	}
}
