package com.pelviza.lxnetes.build.nature;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.workbench.core.AbstractProjectDescriptor;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Linux project descriptor, enables the user to manage his/her Linux data structure that can be persistent
 * as properties of an IResource object. 
 */
public class LxProjectDescriptor extends AbstractProjectDescriptor {

	/** LxNETES project platform name */
	public static final String LX_PRJ_PLATFORM =			"platform_name";
	/** LxNETES project environment path */
	public static final String LX_PRJ_ENV_PATH =			"DIGIEL_ENV_PATH";
	/** LxNETES project toolchain path */
	public static final String LX_PRJ_TOOLCHAIN =			"TOOLCHAIN_PATH";
	/** LxNETES project architecture */
	public static final String LX_PRJ_ARCHITECTURE =		"ARCH";
	/** LxNETES project target */
	public static final String LX_PRJ_TARGET =				"TARGET";
	/** LxNETES project separator */
	public static final String LX_PRJ_SEPARATOR =			"SEPARATOR";
	/** LxNETES project kernel build flag */
	public static final String LX_PRJ_WITH_KERNEL =			"with_kernel";
	/** LxNETES kernel modules build flag */
	public static final String LX_PRJ_WITH_KERNEL_MODULES =	"with_kernel_modules";
	/** LxNETES root file system build flag */
	public static final String LX_PRJ_WITH_ROOTFS =			"with_rootfs";
	/** LxNETES project U-Boot build flag */
	public static final String LX_PRJ_WITH_UBOOT =			"with_uboot";
	/** LxNETES project apps build flag */
	public static final String LX_PRJ_WITH_APPS =			"with_apps";
	/** LxNETES project export root file system image flag */
	public static final String LX_PRJ_EXPORT_ROOTFS =		"export_rootfs";
	/** LxNETES project use platform dependant directory */
	public static final String LX_PRJ_USE_PLT_DEPEND_PATH =	"use_platform_dependant_path";
	/** LxNETES project NFS root file system directory */
	public static final String LX_PRJ_NFSROOTDIR =			"nfsroot_dir";
	/** LxNETES project export images TFTP flag */
	public static final String LX_PRJ_EXPORT_IMAGES =		"export_images_tftp";
	/** LxNETES project TFTP directory */
	public static final String LX_PRJ_TFTPDIR =				"tftp_dir";
	/** LxNETES project use default kernel image name flag */
	public static final String LX_PRJ_USE_DEF_KERNEL_IMG_NAME =	"default_kernel_img_name";
	/** LxNETES project use default root file system image name flag */
	public static final String LX_PRJ_USE_DEF_ROOTFS_IMG_NAME =	"default_rootfs_img_name";
	/** LxNETES project use default U-Boot image name flag */
	public static final String LX_PRJ_USE_DEF_UBOOT_IMG_NAME = "default_uboot_img_name";		
	/** LxNETES project kernel image name */
	public static final String LX_PRJ_KERNEL_IMG_NAME =		"kernel_img_name";
	/** LxNETES project root file system image name */
	public static final String LX_PRJ_ROOTFS_IMG_NAME =		"rootfs_img_name";
	/** LxNETES project U-Boot image name */
	public static final String LX_PRJ_UBOOT_IMG_NAME =		"uboot_img_name";
	/** LxNETES project load address */
	public static final String LX_PRJ_LOAD_ADDRESS =		"load_address";
	
	
	/**
	 * Shared by all descriptors. It maps each LX_PRJ_ key string to the QualifiedName under which
	 * the value is stored on the resource.
	 */
	private static HashMap <String, QualifiedName> nameToQualified = new HashMap <String, QualifiedName> ();
	
	/**
	 * Static, so the map is filled once per class load, on the first construction.
	 */
	private static boolean initialize = false;
	
	/**
	 * Constructor
	 * 
	 * @param  project  project
	 */
	public LxProjectDescriptor (IProject project) {
		setProject (project);
		// Later instances reuse the map already filled by the first one.
		if (!initialize)
			init();
	}
	
	@Override
	protected void init() {
		
		//Add static values
		nameToQualified.put(LX_PRJ_PLATFORM,				LxnetesBuildPlugin.projectPlatform);
		// Every LX_PRJ_ constant needs an entry here. A key left out resolves to null in
		// getProperty and setProperty.
		nameToQualified.put(LX_PRJ_ENV_PATH,				LxnetesBuildPlugin.lxnetesEnvPath);
		nameToQualified.put(LX_PRJ_TOOLCHAIN,				LxnetesBuildPlugin.toolchainDir);
		nameToQualified.put(LX_PRJ_ARCHITECTURE,			LxnetesBuildPlugin.arch);
		nameToQualified.put(LX_PRJ_TARGET,					LxnetesBuildPlugin.target);
		nameToQualified.put(LX_PRJ_SEPARATOR,				LxnetesBuildPlugin.separator);
		nameToQualified.put(LX_PRJ_WITH_KERNEL,				LxnetesBuildPlugin.withKernel);
		nameToQualified.put(LX_PRJ_WITH_KERNEL_MODULES,		LxnetesBuildPlugin.withKernelModules);
		nameToQualified.put(LX_PRJ_WITH_ROOTFS,				LxnetesBuildPlugin.withRootfs);
		nameToQualified.put(LX_PRJ_WITH_UBOOT,				LxnetesBuildPlugin.withUBoot);
		nameToQualified.put(LX_PRJ_WITH_APPS,				LxnetesBuildPlugin.withApps);
		nameToQualified.put(LX_PRJ_EXPORT_ROOTFS,			LxnetesBuildPlugin.useExportRootFS);
		nameToQualified.put(LX_PRJ_USE_PLT_DEPEND_PATH,		LxnetesBuildPlugin.usePlatformDependantDir);
		nameToQualified.put(LX_PRJ_NFSROOTDIR,				LxnetesBuildPlugin.NFSRootfsDir);
		nameToQualified.put(LX_PRJ_EXPORT_IMAGES,			LxnetesBuildPlugin.useTFTP);
		nameToQualified.put(LX_PRJ_TFTPDIR,					LxnetesBuildPlugin.TFTPDir);
		nameToQualified.put(LX_PRJ_USE_DEF_KERNEL_IMG_NAME,	LxnetesBuildPlugin.UseDefKernelImgName);
		nameToQualified.put(LX_PRJ_USE_DEF_ROOTFS_IMG_NAME,	LxnetesBuildPlugin.UseDefRootfsImgName);
		nameToQualified.put(LX_PRJ_USE_DEF_UBOOT_IMG_NAME,	LxnetesBuildPlugin.UseDefUBootImgName);
		nameToQualified.put(LX_PRJ_KERNEL_IMG_NAME,			LxnetesBuildPlugin.KernelImgName);
		nameToQualified.put(LX_PRJ_ROOTFS_IMG_NAME,			LxnetesBuildPlugin.rootfsImgName);
		nameToQualified.put(LX_PRJ_UBOOT_IMG_NAME,			LxnetesBuildPlugin.ubootImgName);
		nameToQualified.put(LX_PRJ_LOAD_ADDRESS,			LxnetesBuildPlugin.loadAddress);

		// Set only after all entries are in place, so a finished init is never repeated.
		initialize = true;
	}
	
	@Override
	protected String getNode() {
		// Name of the preference node this descriptor's values belong to.
		return "com.pelviza.lxnetes";
	}
	
	@Override
	protected String getDefaultProjectValue(String key) {
		// The raw key string doubles as the preference name. IPreferenceStore.getString returns an
		// empty string for a name it does not know.
		return LxnetesPlugin.getDefault().getPreferenceStore().getString(key);
	}
	
	@Override
	protected String getProperty (String key) {
		// Reads only the session property.
		return getSessionProperty(nameToQualified.get(key));
	}

	@Override
	protected void setProperty (String key, String value) {
		// Both are written: the session property serves reads during this session, and the
		// persistent property keeps the value across workspace restarts.
		setSessionProperty (nameToQualified.get(key), value);
		setPersistantProperty(nameToQualified.get(key), value);
	}
		
}
