package com.pelviza.lxnetes.ui;

/**
 * This interface defines static fields to store the names of
 * several output folders and their corresponding makefile targets.
 */
public interface ILxDirTargetNames {

	/** Build directory */
	public static final String BUILD_DIR_NAME   = "build"; //$NON-NLS-1$
	/** Images directory */
	public static final String IMAGES_DIR_NAME  = "images"; //$NON-NLS-1$
	/** Kernel directory */
	public static final String KERNEL_DIR_NAME  = "kernel"; //$NON-NLS-1$
	/** Modules directory */
	public static final String MODULES_DIR_NAME = "modules"; //$NON-NLS-1$
	/** Root file system directory */
	public static final String ROOTFS_DIR_NAME  = "rootfs"; //$NON-NLS-1$
	/** Uboot directory */
	public static final String UBOOT_DIR_NAME  = "U-Boot"; //$NON-NLS-1$
	/** Users applications directory */
	public static final String APPS_DIR_NAME  = "apps"; //$NON-NLS-1$
	/** Configurations directory */
	public static final String CONFIGS_DIR_NAME = "configs"; //$NON-NLS-1$

	/** Script used to create the project */
	public static final String MAKE_LXNETES_SCRIPT = "mkproject.sh"; //$NON-NLS-1$

	/** Slash */
	public static final String SLASH = "/"; //$NON-NLS-1$
	/** Kernel directory relative path */
	public static final String KERNEL_REL_PATH = SLASH+BUILD_DIR_NAME+SLASH+KERNEL_DIR_NAME;
	/** Root file system directory relative path */
	public static final String ROOTFS_REL_PATH = SLASH+BUILD_DIR_NAME+SLASH+ROOTFS_DIR_NAME;
	/** Uboot directory relative path */
	public static final String UBOOT_REL_PATH = SLASH+BUILD_DIR_NAME+SLASH+UBOOT_DIR_NAME;
	/** Modules directory relative path */
	public static final String MODULES_REL_PATH = SLASH+BUILD_DIR_NAME+SLASH+MODULES_DIR_NAME;
	/** Users applications directory relative path */
	public static final String APPS_REL_PATH = SLASH+BUILD_DIR_NAME+SLASH+APPS_DIR_NAME;


	/** 'build' make target */
	public static final String BUILD_TARGET 	= "build"; //$NON-NLS-1$
	/** 'rebuild' make target */
	public static final String REBUILD_TARGET	= "rebuild"; //$NON-NLS-1$
	/** 'install' make target */
	public static final String INSTALL_TARGET	= "install"; //$NON-NLS-1$
	/** 'config' make target */
	public static final String CONFIG_TARGET	= "config"; //$NON-NLS-1$

	/** 'kernel' suffix */
	public static final String KERNEL_SUFFIX = "kernel"; //$NON-NLS-1$
	/** 'kernel_modules' suffix */
	public static final String KERNEL_MODULES_SUFFIX = "kernel_modules"; //$NON-NLS-1$
	/** 'rootfs' suffix*/
	public static final String ROOTFS_SUFFIX = "rootfs"; //$NON-NLS-1$
	/** 'uboot' suffix */
	public static final String UBOOT_SUFFIX = "uboot"; //$NON-NLS-1$
	/** 'apps' suffix */
	public static final String APPS_SUFFIX = "apps"; //$NON-NLS-1$

	
	/** Make target to compile the kernel */
	public static final String BUILD_KERNEL_TARGET 	   = BUILD_TARGET   +"_"+KERNEL_SUFFIX; //$NON-NLS-1$
	/** Make target to recompile the kernel */
	public static final String REBUILD_KERNEL_TARGET   = REBUILD_TARGET +"_"+KERNEL_SUFFIX; //$NON-NLS-1$
	/** Make target to install the kernel */
	public static final String INSTALL_KERNEL_TARGET   = INSTALL_TARGET +"_"+KERNEL_SUFFIX; //$NON-NLS-1$

	/** Make target to install the users applications */
	public static final String INSTALL_APPS_TARGET = INSTALL_TARGET +"_"+APPS_SUFFIX; //$NON-NLS-1$

	/** Make target to compile the root file system */
	public static final String BUILD_ROOTFS_TARGET 	   = BUILD_TARGET   +"_"+ROOTFS_SUFFIX; //$NON-NLS-1$
	/** Make target to recompile the root file system */
	public static final String REBUILD_ROOTFS_TARGET   = REBUILD_TARGET +"_"+ROOTFS_SUFFIX; //$NON-NLS-1$
	/** Make target to install the root file system */
	public static final String INSTALL_ROOTFS_TARGET   = INSTALL_TARGET +"_"+ROOTFS_SUFFIX; //$NON-NLS-1$
	/** Make target to compile U-Boot */
	public static final String BUILD_UBOOT_TARGET 	   = BUILD_TARGET   +"_"+UBOOT_SUFFIX; //$NON-NLS-1$
	/** Make target to recompile U-Boot */
	public static final String REBUILD_UBOOT_TARGET    = REBUILD_TARGET +"_"+UBOOT_SUFFIX; //$NON-NLS-1$
	/** Make target to install U-Boot */
	public static final String INSTALL_UBOOT_TARGET    = INSTALL_TARGET +"_"+UBOOT_SUFFIX; //$NON-NLS-1$

}
