package com.pelviza.lxnetes.build.nature;

import com.pelviza.lxnetes.LxnetesPlugin;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * LxNETES project nature object class.
 */
public class LxNETESProjectNature extends MakeProjectNature {
	
	/**
	 * LxNETES project nature identifier.
	 */
	public static final String NATURE_ID = "com.pelviza.lxnetes.build.LxNETESPrjNature";

	/**
	 * Adds LxNETES project nature to the given project.
	 * @param project Project to add nature to.
	 * @param monitor the progress monitor.
	 * @throws CoreException
	 */
	public static void addNature(final IProject project, final IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		String[] prevNatures = description.getNatureIds();
		
		// The scan makes addNature idempotent: if the nature is already present, the description
		// is left untouched and nothing is saved.
		for (int i = 0; i < prevNatures.length; i++) {
			if (NATURE_ID.equals(prevNatures[i]))
				return;
		}
		// The new nature goes first and existing ones shift one place right, e.g. [a, b] becomes
		// [NATURE_ID, a, b].
		String[] newNatures = new String[prevNatures.length + 1];
		newNatures[0] = NATURE_ID;
		System.arraycopy(prevNatures, 0, newNatures, 1, prevNatures.length);
		description.setNatureIds(newNatures);
		
		// Saving the description with a newly added nature is what makes Eclipse call configure()
		// on it.
		project.setDescription(description, monitor);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.cdt.make.core.MakeProjectNature#configure()
	 */
	@Override
	public void configure() throws CoreException {
		super.configure();
		
		// info holds the workspace-wide Make builder settings from the plugin preferences.
		// projectInfo holds this project's own settings.
		IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(MakeCorePlugin.getDefault().getPluginPreferences(), MakeBuilder.BUILDER_ID, false);
		IMakeBuilderInfo projectInfo = MakeCorePlugin.createBuildInfo(this.getProject(), MakeBuilder.BUILDER_ID);
		
		boolean addNoColor = true;
		Map  envMap = info.getEnvironment();
		Iterator iter = envMap.entrySet().iterator();
		// Only the presence of the key is checked. An existing ESP_NOCOLOR keeps its value,
		// whatever it is.
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String varName = (String) entry.getKey();
			if (varName.equals("ESP_NOCOLOR"))
				addNoColor = false;
		}
		if (addNoColor) {
			// The variable is written back into the preference-backed info, so it is added at
			// workspace level, not only for this project.
			envMap.put("ESP_NOCOLOR", "1");
			info.setEnvironment(envMap);
		}
		// The project's environment is replaced by the whole workspace environment, not merged
		// with it.
		projectInfo.setEnvironment(info.getEnvironment());
	}
	
	/**
	 * Returns the DEL directory for this project.
	 * If no local DEL path set for this project, the global value is returned.
	 * 
	 * @return The DEL directory of this project.
	 */
	public String getDELDirectory() {
		String dir;
		LxProjectDescriptor desc = new LxProjectDescriptor(this.getProject());
		dir = desc.getProjectValue(LxProjectDescriptor.LX_PRJ_ENV_PATH);
		// An empty project value counts as unset, just like null, and falls back to the global
		// preference.
		if (dir == null || dir.length() == 0)
			dir = LxnetesPlugin.getDefault().getLxNETESDirPreference();
		// Only the directory getters pass through completePath. Architecture, separator and target
		// are returned as stored.
		return LxnetesPlugin.completePath(dir);
	}
	
	/**
	 * Returns the toolchain directory for this project.
	 * If no local toolchain path set for this project, the global value is returned.
	 * 
	 * @return The toolchain directory of this project.
	 */
	public String getToolchainDirectory() {
		String dir;
		LxProjectDescriptor desc = new LxProjectDescriptor(this.getProject());
		dir = desc.getProjectValue(LxProjectDescriptor.LX_PRJ_TOOLCHAIN);
		if (dir == null || dir.length() == 0)
			dir = LxnetesPlugin.getDefault().getToolchinDirPreference();
		return LxnetesPlugin.completePath(dir);
	}
	
	/**
	 * Returns the architecture for this project.
	 * If no local architecture set for this project, the global value is returned.
	 * 
	 * @return The architecture of this project.
	 */
	public String getArch() {
		String arch;
		LxProjectDescriptor desc = new LxProjectDescriptor(this.getProject());
		arch = desc.getProjectValue(LxProjectDescriptor.LX_PRJ_ARCHITECTURE);
		if (arch == null || arch.length() == 0)
			arch = LxnetesPlugin.getDefault().getArchitecturePreference();
		return arch;
	}
	
	/**
	 * Returns the separator for this project.
	 * If no local separator set for this project, the global value is returned.
	 * 
	 * @return The separator string of this project.
	 */
	public String getSeparator() {
		String separator;
		LxProjectDescriptor desc = new LxProjectDescriptor(this.getProject());
		separator = desc.getProjectValue(LxProjectDescriptor.LX_PRJ_SEPARATOR);
		if (separator == null || separator.length() == 0)
			separator = LxnetesPlugin.getDefault().getSeparatorPreference();
		return separator;
	}
	
	/**
	 * Returns the target for this project.
	 * If no local target set for this project, the global value is returned.
	 * 
	 * @return The target of this project.
	 */
	public String getTarget() {
		String target;
		LxProjectDescriptor desc = new LxProjectDescriptor(this.getProject());
		target = desc.getProjectValue(LxProjectDescriptor.LX_PRJ_TARGET);
		if (target == null || target.length() == 0)
			target = LxnetesPlugin.getDefault().getTargetPreference();
		return target;
	}
	
}
