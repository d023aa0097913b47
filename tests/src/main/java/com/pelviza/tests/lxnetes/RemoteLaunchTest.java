/*
 * Integration tests for the application launch type against a Board target, each with a fresh C
 * project built by gcc. The program prints "hello" and its first argument, then sleeps six
 * seconds. launchConfiguration builds a launch configuration through the main tab and the
 * Arguments tab, setting the argument "world". The tests run it and debug it, check that launching
 * fails without a target address, and check which process class the process factory picks.
 * consoleText gathers text from every StyledText in all shells, which the tests use to see program
 * output.
 */
package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelviza.lxnetes.debug.core.LxRuntimeProcess;
import com.pelviza.lxnetes.debug.core.RemoteProcessFactory;
import com.pelviza.lxnetes.debug.core.RemoteRuntimeProcess;
import com.pelviza.lxnetes.debug.internal.ui.LxLaunchConfigurationConstants;
import com.pelviza.lxnetes.debug.launch.LxMainTab;
import com.pelviza.lxnetes.debug.launch.LxNETESLaunchConfigurationDelegate;
import com.pelviza.lxnetes.debug.launch.LxNETESLaunchConfigurationTabGroup;
import com.pelviza.tests.UI;
import com.pelviza.tests.build.LxNETESProjects;
import com.pelviza.workbench.remoteConfiguration.RemoteConfigurationPlugin;
import com.pelviza.workbench.remoteConfiguration.core.IRemoteConfiguration;
import com.pelviza.workbench.remoteConfiguration.internal.core.RemoteConfigurationsManager;
import com.pelviza.workbench.remoteConsole.RemoteConsolePlugin;
import com.pelviza.workbench.remoteConsole.views.remoteConsole.RemoteConsoleView;
import com.pelviza.workbench.ui.remoteConsole.view.RemoteConsole;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.IGDBServerMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The LxNETES application launch on the target stand-in (stubs/board) made current: a C project
 * with a program built by gcc, a launch configuration made with the launch's main tab, run and
 * debugged (gdb behind the CDT stand-in, with gdbserver on the target).
 */
public class RemoteLaunchTest {

	/**
	 * Started before and stopped after each test; its folder receives the copied program and is
	 * named on the command lines that ps shows on the board.
	 */
	private Board target;
	private IProject project;

	@Before
	public void startTarget() throws Exception {
		target = new Board();
		// The project is created fresh and deleted with its contents afterwards, so each test
		// builds its own binary.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("remote-app"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		CProjectNature.addCNature(project, null);
		// The program flushes its output before sleeping, so the text reaches the console while
		// the process is still running; the six-second sleep keeps it alive long enough to be
		// observed.
		File source = new File(project.getLocation().toFile(), "lxapp.c"); //$NON-NLS-1$
		Files.write(source.toPath(), ("#include <stdio.h>\n#include <unistd.h>\n" //$NON-NLS-1$
				+ "int main(int argc, char **argv) { printf(\"hello %s\\n\", argv[1]); fflush(stdout); sleep(6); return 0; }\n").getBytes()); //$NON-NLS-1$
		// Compilation must exit with 0; inheritIO puts compiler messages in the test output.
		assertEquals(0, new ProcessBuilder("gcc", "-o", "lxapp", "lxapp.c").directory(source.getParentFile()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.inheritIO().start().waitFor());
	}

	@After
	public void stopTarget() throws Exception {
		project.delete(true, null);
		target.stop();
	}

	@Test
	public void runningCopiesTheProgramToTheTargetAndShowsItsOutputUntilItEnds() throws Exception {
		// null keeps the default gdb connection; the run mode needs no debugger.
		ILaunch launch = launchConfiguration(null).launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		assertTrue(new File(target.folder, "lxapp").canExecute()); //$NON-NLS-1$
		// "world" is the argument set on the Arguments tab in launchConfiguration.
		assertTrue(UI.get(() -> consoleText(Display.getDefault().getShells())).contains("hello world")); //$NON-NLS-1$
		IProcess process = launch.getProcesses()[0];
		assertTrue(process instanceof RemoteRuntimeProcess);
		// Polls for up to 40 × 500 ms = 20 s, which covers the program's six-second sleep.
		for (int i = 0; i < 40 && !process.isTerminated(); i++)
			Thread.sleep(500);
		assertTrue(process.isTerminated());
		assertTrue(launch.isTerminated());
	}

	@Test
	public void theConsoleKeepsTheProgramsOutputAfterItEnds() throws Exception {
		// consoleText searches every shell, so open console views from earlier launches could
		// otherwise satisfy the check.
		UI.run(() -> { // only this launch's console is looked at
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			for (IViewReference reference : page.getViewReferences())
				if (reference.getId().equals(RemoteConsoleView.ID))
					page.hideView(reference);
		});
		launchConfiguration(null).launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		RemoteConsole console = RemoteConsolePlugin.getDefault().getRemoteConsoleFactory().getLastLaunched();
		// Waits up to 20 s for the console to disconnect when the program ends; the text checked
		// next must still be there afterwards.
		for (int i = 0; i < 40 && console.isConnect(); i++)
			Thread.sleep(500);
		assertFalse(console.isConnect());
		assertTrue(UI.get(() -> consoleText(Display.getDefault().getShells())).contains("hello world")); //$NON-NLS-1$
	}

	@Test
	public void debuggingStopsAtMainAndResumeRunsTheProgramToItsEnd() throws Exception {
		int port;
		// Binding to port 0 on the loopback address gets a port number from the system; the socket
		// is closed so gdbserver can listen on that port.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) { //$NON-NLS-1$
			port = free.getLocalPort();
		}
		ILaunchConfigurationWorkingCopy copy = launchConfiguration(port).getWorkingCopy();
		// "debugger" replaces "world", so its output is told apart from the run tests.
		copy.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, "debugger"); //$NON-NLS-1$
		copy.setAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, true);
		copy.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, new File(System.getProperty("pelviza.stubs"), "sdk/usr/bin/arm-linux-gdb").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		// The third argument asks the launch to build first.
		ILaunch launch = copy.doSave().launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor(), true);
		IDebugTarget debugTarget = launch.getDebugTarget();
		// waitFor keeps polling until the lambda returns non-null, here once the target's name
		// shows it stopped at main.
		Screens.waitFor(() -> debugTarget.getName().contains("(Suspended at main") ? debugTarget : null); //$NON-NLS-1$
		// Nothing is printed yet, because execution is held at main before printf.
		assertFalse(UI.get(() -> consoleText(Display.getDefault().getShells())).contains("hello debugger")); //$NON-NLS-1$
		debugTarget.resume();
		Screens.waitFor(() -> launch.isTerminated() ? launch : null);
		assertTrue(UI.get(() -> consoleText(Display.getDefault().getShells())).contains("hello debugger")); //$NON-NLS-1$
		// gdbserver and the program, both named with the board's transfer folder, have ended
		for (int i = 0; i < 10 && target.run("ps").contains(target.folder.getPath()); i++) //$NON-NLS-1$
			Thread.sleep(500);
		assertFalse(target.run("ps").contains(target.folder.getPath())); //$NON-NLS-1$
	}

	@Test
	public void aTargetWithoutAnAddressIsNotLaunched() throws Exception {
		ILaunchConfiguration launchConfiguration = launchConfiguration(null);
		RemoteConfigurationsManager manager = RemoteConfigurationPlugin.getDefault().getRemoteConfigurationManager();
		// An empty IP address; made current, it must make the launch throw.
		IRemoteConfiguration noAddress = TargetConfigurations.create("no address", copy -> copy.setAttribute(TargetConfigurations.PREFIX + "IP_ADDRESS", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		manager.setCurrentRemoteConfiguration(noAddress);
		try {
			launchConfiguration.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
			fail("launched without a target address"); //$NON-NLS-1$
		} catch (CoreException e) {
			// The expected message is carried by a CoreException nested as the cause of the thrown
			// one's status; any other cause fails the cast and the test.
			assertEquals("Check current launch configuration", ((CoreException) e.getStatus().getException()).getStatus().getMessage()); //$NON-NLS-1$
		} finally {
			// Deleting the configuration in finally removes it from the shared manager even when
			// the launch unexpectedly succeeds.
			manager.deleteRemoteConfiguration(noAddress);
		}
	}

	@Test
	public void processesOfOtherModesAreLocalProcesses() throws Exception {
		// launch.mode set to debug makes the factory return a local LxRuntimeProcess, not the
		// remote kind; "true" exits with 0 almost at once, so polling for up to 2 s suffices.
		IProcess process = new RemoteProcessFactory().newProcess(new Launch(null, ILaunchManager.DEBUG_MODE, null),
				new ProcessBuilder("true").start(), "true", Collections.singletonMap("launch.mode", "debug")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(process instanceof LxRuntimeProcess);
		for (int i = 0; i < 20 && !process.isTerminated(); i++)
			Thread.sleep(100);
		assertEquals(0, process.getExitValue());
	}

	/**
	 * A launch configuration of the program with argument "world", made with the Main and Arguments
	 * tabs as the Run Configurations dialog makes it; gdbserver listens on gdbPort unless it is null.
	 */
	private ILaunchConfiguration launchConfiguration(Integer gdbPort) throws Exception {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy copy = launchManager.getLaunchConfigurationType(
				LxNETESLaunchConfigurationDelegate.LxNETES_LAUNCH_CONFIGURATION_TYPE).newInstance(null, "lxapp"); //$NON-NLS-1$
		UI.run(() -> {
			Shell shell = new Shell();
			LxMainTab tab = new LxMainTab(true);
			// Controls are created before setDefaults and initializeFrom, because the tab reads
			// and writes the configuration through its widgets.
			tab.createControl(shell);
			tab.setDefaults(copy);
			// Project and program are set after the defaults and before initializeFrom, so the tab
			// loads them and performApply writes them back together with its own fields.
			copy.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getName());
			copy.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "lxapp"); //$NON-NLS-1$
			tab.initializeFrom(copy);
			tab.performApply(copy);
			// The tab's error message is the failure text if validation fails.
			assertTrue(tab.getErrorMessage(), tab.isValid(copy));
			LxNETESLaunchConfigurationTabGroup group = new LxNETESLaunchConfigurationTabGroup();
			group.createTabs(null, ILaunchManager.RUN_MODE);
			// The Arguments tab is taken from the tab group for run mode by its name; get throws
			// if no such tab exists.
			ILaunchConfigurationTab arguments = Arrays.stream(group.getTabs()).filter(t -> t.getName().equals("Arguments")).findFirst().get(); //$NON-NLS-1$
			arguments.createControl(shell);
			arguments.setDefaults(copy);
			arguments.initializeFrom(copy);
			// The tab's first Text widget takes the program arguments.
			LxNETESProjects.find(arguments.getControl(), Text.class).setText("world"); //$NON-NLS-1$
			arguments.performApply(copy);
			shell.dispose();
		});
		// A fixed port needs the default connection turned off; the port is stored as a string.
		if (gdbPort != null) {
			copy.setAttribute(LxLaunchConfigurationConstants.ATTR_USE_DEFAULT_GDB_CONNECTION, false);
			copy.setAttribute(IGDBServerMILaunchConfigurationConstants.ATTR_PORT, gdbPort.toString());
		}
		// Saving gives the stored configuration that the tests launch or copy.
		return copy.doSave();
	}

	/** The text of the remote consoles among these controls. */
	private static String consoleText(Control[] controls) {
		StringBuilder text = new StringBuilder();
		for (Control control : controls) {
			// The two checks are separate, not else-if: in SWT a StyledText is also a Composite,
			// so its children are searched as well.
			if (control instanceof StyledText)
				text.append(((StyledText) control).getText());
			if (control instanceof Composite)
				text.append(consoleText(((Composite) control).getChildren()));
		}
		return text.toString();
	}
}
