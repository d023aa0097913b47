package com.pelviza.lxnetes.debug.launch;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;
import com.pelviza.lxnetes.build.testers.JTagRunProjectTester;
import com.pelviza.lxnetes.debug.LxnetesDebugPlugin;
import com.pelviza.lxnetes.gdb.GDBCommandLauncher;
import com.pelviza.lxnetes.gdb.GDBUtils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs a built project on the target over JTAG: starts the J-Link GDB server and GDB with the
 * platform's GDB init file of the SDK (debuggers/jlink/PLATFORM.gdbinit), loads the project's
 * kernel image into the target's RAM at the project's load address (its JTAG property, else the
 * platform's U-Boot header) and lets the target run.
 */
public class JTagProjectLauncher {

	/** Extension of the platform's GDB init file. */
	private static final String GDBINIT_EXTENSION = ".gdbinit";

	private final IProject project;

	public JTagProjectLauncher(IProject project) {
		this.project = project;
	}

	/**
	 * Runs the launch as a user job, whose error status the workbench shows.
	 */
	public void start() {
		Job job = new Job("JTAG launch of " + project.getName()) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return launch();
			}
		};
		job.setUser(true);
		job.schedule();
	}

	private IStatus launch() {
		String platform = JTagRunProjectTester.getProjectPlatform(project);
		File gdbInit = new File(LxnetesPlugin.getDefault().getLxNETESDirPreference() + GDBUtils.SEPARATOR
				+ GDBUtils.DEBUGGERS_DIR_NAME + GDBUtils.SEPARATOR + GDBUtils.JLINK_DIR_NAME + GDBUtils.SEPARATOR
				+ platform + GDBINIT_EXTENSION);
		GDBCommandLauncher launcher = new GDBCommandLauncher(platform, gdbInit);
		if (!launcher.start()) {
			launcher.disconnect();
			return new Status(IStatus.ERROR, LxnetesDebugPlugin.PLUGIN_ID, "Error launching debugger: " + launcher.getErrorMessage());
		}
		String address = new LxProjectDescriptor(project).getProjectValue(LxProjectDescriptor.LX_PRJ_LOAD_ADDRESS);
		if (address == null || address.length() == 0)
			address = GDBUtils.readLoadAddrFromInclude(platform);
		File image = JTagRunProjectTester.getKernelImage(project);
		// The address is "0x..."; the launcher takes its hex digits.
		if (!launcher.loadFileToRam(address.substring(2), image)) {
			String error = launcher.getErrorMessage();
			launcher.disconnect();
			return new Status(IStatus.ERROR, LxnetesDebugPlugin.PLUGIN_ID, "Error loading " + image.getName() + ": " + error);
		}
		// The target runs on; the debugger is not waited for.
		launcher.sendCommand("c", -1);
		launcher.disconnect();
		return Status.OK_STATUS;
	}
}
