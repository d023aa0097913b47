/*
 * Stand-in for CDT (org.eclipse.cdt.make.core), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.make.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.internal.core.BuildInfo;
import org.eclipse.cdt.make.internal.core.PropertyStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;

/**
 * The make builder: runs "make TARGET" with the builder info of its arguments (the command's
 * stored arguments, or those given to IProject.build) in the build folder, shows the output in
 * the "CDT Build Console" and fails the build when make exits non-zero. The target is the one of
 * the kind of build; a full build with no full target makes the incremental one. A kind that is
 * switched off (auto build by default) does nothing.
 */
public class MakeBuilder extends IncrementalProjectBuilder {

	public static final String BUILDER_ID = "org.eclipse.cdt.make.core.makeBuilder"; //$NON-NLS-1$

	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		BuildInfo info = new BuildInfo(PropertyStore.of(args));
		switch (kind) {
		case AUTO_BUILD:
			if (info.get(BuildInfo.ENABLE_AUTO, false))
				make(info, info.get(IMakeBuilderInfo.BUILD_TARGET_AUTO, ""), monitor); //$NON-NLS-1$
			break;
		case FULL_BUILD:
			if (info.get(BuildInfo.ENABLE_FULL, true))
				make(info, info.get(IMakeBuilderInfo.BUILD_TARGET_FULL, "").isEmpty() //$NON-NLS-1$
						? info.get(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL, "") //$NON-NLS-1$
						: info.get(IMakeBuilderInfo.BUILD_TARGET_FULL, ""), monitor); //$NON-NLS-1$
			break;
		default:
			if (info.get(BuildInfo.ENABLE_INCREMENTAL, true))
				make(info, info.get(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL, ""), monitor); //$NON-NLS-1$
		}
		return null;
	}

	protected void clean(IProgressMonitor monitor) throws CoreException {
		BuildInfo info = new BuildInfo(PropertyStore.of(getCommand().getArguments()));
		if (info.get(BuildInfo.ENABLE_CLEAN, true))
			make(info, info.get(IMakeBuilderInfo.BUILD_TARGET_CLEAN, "clean"), monitor); //$NON-NLS-1$
	}

	private void make(BuildInfo info, String target, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		String location = info.get(IMakeCommonBuildInfo.BUILD_LOCATION, ""); //$NON-NLS-1$
		IResource folder = location.isEmpty() ? project : project.getWorkspace().getRoot().findMember(new Path(location));
		IPath dir = folder == null ? null : folder.getLocation();
		if (dir == null)
			throw failure("Build folder " + location + " does not exist", null); //$NON-NLS-1$ //$NON-NLS-2$

		List<String> command = new ArrayList<String>();
		command.add(info.getBuildCommand().toOSString());
		command.addAll(words(info.getBuildArguments()));
		if (!info.isStopOnError())
			command.add("-k"); //$NON-NLS-1$
		command.addAll(words(target));
		ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
		if (!info.appendEnvironment())
			builder.environment().clear();
		builder.environment().putAll(info.getEnvironment());

		MessageConsole console = console();
		console.clearConsole();
		int exit;
		try (PrintStream out = new PrintStream(console.newMessageStream(), true)) {
			out.println(String.join(" ", command)); //$NON-NLS-1$
			monitor.beginTask(String.join(" ", command), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
			Process process = builder.start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					out.println(line);
					if (monitor.isCanceled())
						process.destroy();
				}
			}
			exit = process.waitFor();
		} catch (IOException e) {
			throw failure("Cannot run " + command.get(0) + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw failure("Interrupted", e); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		if (exit != 0)
			throw failure(String.join(" ", command) + " failed in " + dir + " (exit status " + exit + ")", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static List<String> words(String text) {
		return text.trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(text.trim().split("\\s+")); //$NON-NLS-1$
	}

	private static CoreException failure(String message, Throwable cause) {
		return new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.make.core", message, cause)); //$NON-NLS-1$
	}

	private static MessageConsole console() {
		String name = "CDT Build Console"; //$NON-NLS-1$
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (console.getName().equals(name))
				return (MessageConsole) console;
		MessageConsole console = new MessageConsole(name, null);
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		return console;
	}
}
