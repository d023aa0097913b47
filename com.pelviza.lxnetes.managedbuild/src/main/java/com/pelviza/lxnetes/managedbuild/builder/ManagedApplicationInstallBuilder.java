package com.pelviza.lxnetes.managedbuild.builder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Install builder of managed projects: when the install selection argument is "true", installs the
 * newest built application of the project (the file named after the project, or lib&lt;name&gt;.so or
 * lib&lt;name&gt;.a, in one of its configuration folders) into the install directory with the
 * install command, its create-all flag and its mode flag with the owner, group and other
 * permissions. A failure is shown as an error marker on the project with source id
 * "digiel.install.process".
 */
public class ManagedApplicationInstallBuilder extends IncrementalProjectBuilder {

	private static final String INSTALL_PROCESS = "digiel.install.process"; //$NON-NLS-1$

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		for (IMarker marker : project.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO))
			if (INSTALL_PROCESS.equals(marker.getAttribute(IMarker.SOURCE_ID, ""))) //$NON-NLS-1$
				marker.delete();
		if (!Boolean.parseBoolean(args.get("install_selection"))) //$NON-NLS-1$
			return null;

		File application = null;
		String name = project.getName();
		for (IResource member : project.members()) {
			if (member.getType() != IResource.FOLDER)
				continue;
			for (String fileName : new String[] { name, "lib" + name + ".so", "lib" + name + ".a" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				File file = new File(member.getLocation().toFile(), fileName);
				if (file.isFile() && (application == null || file.lastModified() > application.lastModified()))
					application = file;
			}
		}
		if (application == null) {
			error(project, "No built application of " + name + " to install."); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}

		String mode = args.get("owner_permissions") + args.get("group_permissions") + args.get("other_permissions"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File target = new File(args.get("install_dir"), application.getName()); //$NON-NLS-1$
		try {
			Process process = new ProcessBuilder(args.get("install.command"), args.get("install.createAll"), args.get("install.mode"), mode, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					application.getAbsolutePath(), target.getAbsolutePath()).redirectErrorStream(true).start();
			String output;
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				output = reader.lines().collect(Collectors.joining("\n")); //$NON-NLS-1$
			}
			if (process.waitFor() != 0)
				error(project, "Install of " + application.getName() + " failed: " + output); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			error(project, "Install of " + application.getName() + " failed: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return null;
	}

	private static void error(IProject project, String message) throws CoreException {
		IMarker marker = project.createMarker(IMarker.PROBLEM);
		marker.setAttribute(IMarker.MESSAGE, message);
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		marker.setAttribute(IMarker.SOURCE_ID, INSTALL_PROCESS);
	}
}
