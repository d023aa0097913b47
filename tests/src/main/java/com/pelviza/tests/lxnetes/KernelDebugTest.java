package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertFalse;

import com.pelviza.lxnetes.debug.launch.kernel.LxKernelMainTab;
import com.pelviza.lxnetes.debug.launch.kernel.LxNETESKernelLaunchConfigurationDelegate;
import com.pelviza.tests.UI;
import com.pelviza.tests.build.LxNETESProjects;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The LxNETES kernel debug launch of a kernel project of the SDK stand-in, with "Stop on startup
 * at init": after "Reset the target", gdb connects to the kernel ELF the board (stubs/board)
 * serves with gdbserver on the launch's default port, and Resume stops at init.
 */
public class KernelDebugTest {

	@Test
	public void debuggingStopsOnStartupAtInit() throws Exception {
		LxNETESProjects.useSDK();
		IProject project = LxNETESProjects.create("kernelDebug", "Pelviza PVX53 module", "Kernel"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Board board = new Board();
		try {
			ILaunchConfigurationWorkingCopy copy = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(
					LxNETESKernelLaunchConfigurationDelegate.LxNETES_LAUNCH_CONFIGURATION_TYPE).newInstance(null, "kernel"); //$NON-NLS-1$
			UI.run(() -> {
				Shell shell = new Shell();
				LxKernelMainTab tab = new LxKernelMainTab(true);
				tab.createControl(shell);
				tab.setDefaults(copy);
				copy.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getName());
				copy.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "build/kernel/obj/vmlinux"); //$NON-NLS-1$
				tab.initializeFrom(copy);
				tab.performApply(copy);
				shell.dispose();
			});
			copy.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, true);
			ILaunchConfiguration configuration = copy.doSave();
			ILaunch[] launch = new ILaunch[1];
			// in a job, as the Debug menu launches, since the launch waits for the reset
			Job.create("kernel debug", monitor -> { //$NON-NLS-1$
				launch[0] = configuration.launch(ILaunchManager.DEBUG_MODE, monitor, true);
			}).schedule();
			Screens.shell("Information"); //$NON-NLS-1$
			String kernel = project.getFile("build/kernel/obj/vmlinux").getLocation().toOSString(); //$NON-NLS-1$
			board.run("setsid gdbserver :6443 " + kernel + " >/dev/null 2>&1 </dev/null &"); //$NON-NLS-1$ //$NON-NLS-2$
			Screens.answer("Information", "OK"); //$NON-NLS-1$ //$NON-NLS-2$
			IDebugTarget target = Screens.waitFor(() -> launch[0] == null ? null : launch[0].getDebugTarget());
			target.resume();
			Screens.waitFor(() -> target.getName().contains("(Suspended at init, init/main.c:650)") ? target : null); //$NON-NLS-1$
			target.terminate();
			Screens.waitFor(() -> launch[0].isTerminated() ? launch : null);
			assertFalse(board.run("ps").contains(kernel)); //$NON-NLS-1$
		} finally {
			board.stop();
			LxNETESProjects.delete(project.getName());
		}
	}
}
