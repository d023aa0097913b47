package com.pelviza.lxnetes.qt.nature;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.trolltech.qtcppproject.QtProject;
import com.trolltech.qtcppproject.preferences.QtPreferencePage;
import com.trolltech.qtcppproject.qmake.IQMakeEnvironmentModifier;

import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * This class implements the IQMakeEnvironmentModifier interface in order to modify the environment
 * variables visible while qmake is executed. The environment is only modified for projects with the DEL Qt nature.
 */
public class DELEnvironmentModifier implements IQMakeEnvironmentModifier {

	/**
	 * Implements the qmake environment hook, returning envProps unchanged unless the project has
	 * the DEL Qt nature.
	 */
	public DELEnvironmentModifier() {
		super();
	}

	/** Update the Qt environment variables visible to qmake.
	 * 
	 * Modifies any required variables in envProps and returns.
	 */
	public Properties getModifiedEnvironment(IProject project, Properties envProps) {
		try {
			if (!project.hasNature("com.pelviza.lxnetes.qt.lxnetesQtNature")) {
				return envProps;
			}
		} catch (CoreException e) {
			e.printStackTrace();
			return envProps;
		}
		QtProject qtPrj = new QtProject(project);
		
		String version = qtPrj.getQtVersion();
		String path = QtPreferencePage.getQtVersionBinPath(version);
		
		String delPath = LxnetesPlugin.getDELDirFromToolchainDir(path);
		String delVersion = LxnetesPlugin.getDefault().getDELVersion(delPath);
		// Major and minor numbers are compared: "5.3" returns here, while "5.2" and
		// "4.9" go on to set QMAKESPEC.
		if (delVersion != null && delVersion.length() > 0 && LxnetesPlugin.isVersionAtLeast(delVersion, 5, 3)) {
			// setting QMAKESPEC is not needed for DEL versions above 5.2
			return envProps;
		}
		String oldQmakeSpec = envProps.getProperty("QMAKESPEC");
		path = LxnetesPlugin.completePath(path);
		// The spec path is the completed Qt bin path followed by "mkspecs/qws/linux-arm-g++".
		String currentQmakeSpec = path + "mkspecs/qws/linux-arm-g++";
		// An existing QMAKESPEC is overwritten only when it differs, and the same Properties
		// object is always returned.
		if (oldQmakeSpec == null || !oldQmakeSpec.equals(currentQmakeSpec)) {
			envProps.setProperty("QMAKESPEC", currentQmakeSpec);
		}

		return envProps;
	}	

}
