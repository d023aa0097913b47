/*
 * Decides whether a C project can use JTAG runs: the property tester answers "projectCompatible"
 * by requiring the LxNETES nature and a platform_name value found in a fixed list of platforms.
 * The static helpers share that check, and checkCanRunProject adds that the kernel image file
 * built for the project's platform must exist.
 */
package com.pelviza.lxnetes.build.testers;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;
import com.pelviza.lxnetes.ui.ILxDirTargetNames;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class JTagRunProjectTester extends PropertyTester {
	/**
	 * Filled once by the static block; only the platform listed there counts as compatible.
	 */
	private static ArrayList<String> compatiblePlatforms = new ArrayList<String>();

	static {
		compatiblePlatforms.add("cwme9210js");
	}
	
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Any other property gives false, whatever the expected value.
		if ("projectCompatible".equals(property)) {
			return checkProjectCompatible(receiver);
		}
		return false;
	}
	
	public static boolean checkProjectCompatible(Object receiver) {
		// A plain IProject or any other object gives false; only the CDT model's CProject is
		// accepted.
		if (!(receiver instanceof CProject)) {
			return false;
		}
		IProject project = ((CProject)receiver).getProject();
		try {
			if (!project.hasNature("com.pelviza.lxnetes.build.LxNETESPrjNature"))
				return false;
		} catch (CoreException e) {
			// A nature check that throws counts as not compatible.
			return false;
		}
		
		String platform = getProjectPlatform(project);
		// A project without a platform value is not compatible.
		if (platform != null && isPlatformCompatible(platform))
			return true;
		
		return false;
	}
	
	/**
	 * A project runs over JTAG when it is compatible and built: its kernel image
	 * (images/uImage-PLATFORM) is there.
	 */
	public static boolean checkCanRunProject(IProject project) {
		return checkProjectCompatible(CoreModel.getDefault().create(project)) && getKernelImage(project).exists();
	}

	/** The project's kernel image, images/uImage-PLATFORM, that a JTAG run loads. */
	public static File getKernelImage(IProject project) {
		return project.getLocation().append(ILxDirTargetNames.IMAGES_DIR_NAME)
				.append(LxnetesBuildPlugin.DEF_KERNEL_IMG_NAME_PREFIX + getProjectPlatform(project)).toFile();
	}

	public static String getProjectPlatform(IProject project) {
		LxProjectDescriptor descriptor = new LxProjectDescriptor(project);
		return descriptor.getProjectValue("platform_name");
	}

	public static boolean isPlatformCompatible(String platform) {
		return compatiblePlatforms.contains(platform);
	}
}
