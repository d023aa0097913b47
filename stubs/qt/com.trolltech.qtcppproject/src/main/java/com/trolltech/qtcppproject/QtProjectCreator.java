/*
 * Stand-in for the Qt integration (com.trolltech.qtcppproject), written from this project's callers: only the members they use.
 */
package com.trolltech.qtcppproject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Creates a C++ project with the Qt nature from a qmake project: either in the folder of a .pro
 * file, or, for an example folder, from a copy of that folder's files.
 */
public class QtProjectCreator {

	private final Shell shell;
	private final IProject project;
	private final IPath folder;
	private final boolean copy;

	/** The project in the folder of the .pro file proFile. */
	public QtProjectCreator(IProject project, IPath proFile) {
		this(null, project, proFile.removeLastSegments(1), false);
	}

	/** The project from the example folder: in the workspace with a copy of it, or in it. */
	public QtProjectCreator(Shell shell, IProject project, IPath folder, boolean copy) {
		this.shell = shell;
		this.project = project;
		this.folder = folder;
		this.copy = copy;
	}

	/** Creates and opens the project in the context; a failure is shown (with a shell) and logged. */
	public void create(IRunnableContext context) {
		try {
			context.run(false, false, new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor) throws CoreException {
					IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
					if (!copy && !folder.equals(project.getWorkspace().getRoot().getLocation().append(project.getName())))
						description.setLocation(folder);
					project.create(description, monitor);
					project.open(monitor);
					if (copy)
						copyFiles(folder.toFile(), project.getLocation().toFile());
					project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
					CProjectNature.addCNature(project, monitor);
					CCProjectNature.addCCNature(project, monitor);
					CProjectNature.addNature(project, QtNature.QT_NATURE_ID, monitor);
				}
			});
		} catch (InvocationTargetException e) {
			IStatus status = e.getCause() instanceof CoreException ? ((CoreException) e.getCause()).getStatus()
					: new Status(IStatus.ERROR, QtProjectPlugin.PLUGIN_ID, String.valueOf(e.getCause()), e.getCause());
			QtProjectPlugin.getDefault().getLog().log(status);
			if (shell != null)
				ErrorDialog.openError(shell, "Qt project", "Cannot create the project " + project.getName(), status); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InterruptedException e) {
		}
	}

	private static void copyFiles(File from, File to) throws CoreException {
		try {
			for (File file : from.listFiles()) {
				File target = new File(to, file.getName());
				if (file.isDirectory()) {
					target.mkdirs();
					copyFiles(file, target);
				} else {
					Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, QtProjectPlugin.PLUGIN_ID, e.toString(), e));
		}
	}
}
