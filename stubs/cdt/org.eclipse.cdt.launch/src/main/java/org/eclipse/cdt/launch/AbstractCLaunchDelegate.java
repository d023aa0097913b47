/*
 * Stand-in for CDT (org.eclipse.cdt.launch), written from this project's callers: only the members they use.
 */
package org.eclipse.cdt.launch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.debug.mi.core.GDBServerDebugger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * Base of the C/C++ launch delegates: finds the C project and the program a launch configuration
 * names (the program path relative to the project unless absolute), checks that the program is an
 * ELF binary, and reads the arguments, working directory and environment. The debug configuration
 * it hands out makes the stand-in's debugger, gdb with gdbserver.
 */
public abstract class AbstractCLaunchDelegate extends LaunchConfigurationDelegate {

	private static final byte[] ELF = { 0x7f, 'E', 'L', 'F' };

	protected abstract String getPluginID();

	protected void abort(String message, Throwable exception, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, getPluginID(), code, message, exception));
	}

	/** The C project the configuration names, or null when there is none. */
	protected ICProject getCProject(ILaunchConfiguration configuration) throws CoreException {
		String name = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		if (name.length() == 0)
			return null;
		return CoreModel.getDefault().create(ResourcesPlugin.getWorkspace().getRoot().getProject(name));
	}

	protected ICProject verifyCProject(ILaunchConfiguration configuration) throws CoreException {
		ICProject project = getCProject(configuration);
		if (project == null)
			abort("Project is not a C/C++ project or does not exist", null, 101); //$NON-NLS-1$
		return project;
	}

	/** The program's absolute path; aborts when no program is named or the file is missing. */
	protected IPath verifyProgramPath(ILaunchConfiguration configuration) throws CoreException {
		ICProject project = verifyCProject(configuration);
		String name = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""); //$NON-NLS-1$
		if (name.length() == 0)
			abort("Program file not specified", null, 102); //$NON-NLS-1$
		IPath path = new Path(name);
		if (!path.isAbsolute()) {
			IProject resource = project.getProject();
			path = resource.getFile(path).getLocation();
		}
		if (path == null || !path.toFile().exists())
			abort("Program file does not exist", null, 103); //$NON-NLS-1$
		return path;
	}

	/** The parsed program: an ELF file; anything else aborts. */
	protected IBinaryObject verifyBinary(ICProject project, IPath exePath) throws CoreException {
		byte[] magic = new byte[ELF.length];
		try (InputStream in = new FileInputStream(exePath.toFile())) {
			if (in.read(magic) != magic.length || !Arrays.equals(magic, ELF))
				abort("Program is not a recognized executable", null, 104); //$NON-NLS-1$
		} catch (IOException e) {
			abort("Program is not a recognized executable", e, 104); //$NON-NLS-1$
		}
		return () -> exePath;
	}

	/** The program arguments, string variables substituted, split as a command line. */
	protected String[] getProgramArgumentsArray(ILaunchConfiguration configuration) throws CoreException {
		String arguments = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, ""); //$NON-NLS-1$
		arguments = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(arguments);
		return DebugPlugin.parseArguments(arguments);
	}

	/** The working directory the configuration names, or null. */
	protected File getWorkingDirectory(ILaunchConfiguration configuration) throws CoreException {
		String directory = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, ""); //$NON-NLS-1$
		return directory.length() == 0 ? null : new File(directory);
	}

	/** The configuration's environment variables. */
	protected Properties getEnvironmentAsProperty(ILaunchConfiguration configuration) throws CoreException {
		Properties properties = new Properties();
		properties.putAll(configuration.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, new HashMap<String, String>()));
		return properties;
	}

	/** Whatever debugger the configuration names: gdb with gdbserver (GDBServerDebugger). */
	protected ICDebugConfiguration getDebugConfig(ILaunchConfiguration configuration) throws CoreException {
		return GDBServerDebugger::new;
	}

	/** The launch keeps the source locator its configuration gives. */
	protected void setDefaultSourceLocator(ILaunch launch, ILaunchConfiguration configuration) throws CoreException {
	}

	/** Attributes of the processes a launch makes; callers add their own. */
	protected Map<String, String> getDefaultProcessMap() {
		return new HashMap<String, String>();
	}

	protected String renderProcessLabel(String commandLine) {
		return commandLine + " (" + DateFormat.getDateTimeInstance().format(new Date()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected String renderTargetLabel(ICDebugConfiguration debugConfig) {
		return "Debugger (" + DateFormat.getDateTimeInstance().format(new Date()) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
