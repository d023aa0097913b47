package com.pelviza.lxnetes.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * This class provides access to all the images shown in the Linux Networking 
 * Embedded System.
 * <ul>
 * <li>It manages an {@link ImageRegistry} containing all descriptors of the 
 *  application.</li>
 * <li>It handles the lifecycle of the images declared (destroy at runtime).</li>
 * <li>It grants access to any image in the application (no memory leaks and 
 * minimizes footprint).</li>
 * </ul>
 */
public class LxnetesUIImages {
	/** Preffix for all the paths declared in this class: icons/full/ */
	private static final String pathPreffix = "icons/full/";

	/** Subfolder for disabled items */
	private static final String DLCL = "dlcl16/";
	/** Subfolder for enabled items */
	private static final String ELCL = "elcl16/";
	/** Subfolder for toolbar items */
	private static final String ETOOL = "etool16/";
	/** Subfolder for objects */
	private static final String OBJ = "obj16/";
	/** Subfolder for views */
	private static final String VIEW = "view16/";
	/** Subfolder for wizards */
	private static final String WIZBAN = "wizban/";

	// DISABLED TOOLBAR ITEMS
	/** Path to the backward navigation action descriptor, disabled. */
	public static final String DLCL_BACKWARD = pathPreffix + DLCL + "backward_nav"+ ".gif";
	/** Path to the collapse all action descriptor, disabled. */
	public static final String DLCL_COLLAPSEALL = pathPreffix + DLCL + "collapseall"+ ".gif";
	/** Path to the delete item action descriptor, disabled. */
	public static final String DLCL_DELETE_CO = pathPreffix + DLCL + "delete_co"+ ".gif";
	/** Path to the export action descriptor, disabled. */
	public static final String DLCL_EXPORT = pathPreffix + DLCL + "export"+ ".gif";
	/** Path to the forward navigation action descriptor, disabled. */
	public static final String DLCL_FORWARD = pathPreffix + DLCL + "forward_nav"+ ".gif";
	/** Path to the import action descriptor, disabled. */
	public static final String DLCL_IMPORT = pathPreffix + DLCL + "import"+ ".gif";
	/** Path to the navigation refresh action descriptor, disabled. */
	public static final String DLCL_REFRESH_NAV = pathPreffix + DLCL + "refresh_nav"+ ".gif";
	/** Path to the process refresh action descriptor, disabled. */
	public static final String DLCL_REFRESH_PROCESS = pathPreffix + ELCL + "refresh_process"+ ".gif";
	/** Path to the navigation up action descriptor, disabled. */
	public static final String DLCL_UP_NAV = pathPreffix + DLCL + "up_nav"+ ".gif";

	// ENABLED TOOLBAR ITEMS
	/** Path to the backward navigation action descriptor, enabled. */
	public static final String ELCL_BACKWARD = pathPreffix + ELCL + "backward_nav"+ ".gif";
	/** Path to the bell action descriptor, enabled. */
	public static final String ELCL_BELL = pathPreffix + ELCL + "bell" + ".gif";
	/** Path to the collapse all action descriptor, enabled. */
	public static final String ELCL_COLLAPSEALL = pathPreffix + ELCL + "collapseall"+ ".gif";
	/** Path to the delete item action descriptor, enabled. */
	public static final String ELCL_DELETE_CO = pathPreffix + ELCL + "delete_co"+ ".gif";
	/** Path to the deselect all action descriptor, enabled. */
	public static final String ELCL_DESELECT_ALL = pathPreffix + ELCL + "deselect_all"+ ".gif";
	/** Path to the export action descriptor, enabled. */
	public static final String ELCL_EXPORT = pathPreffix + ELCL + "export"+ ".gif";
	/** Path to the forward navigation action descriptor, enabled. */
	public static final String ELCL_FORWARD = pathPreffix + ELCL + "forward_nav"+ ".gif";
	/** Path to the import action descriptor, enabled. */
	public static final String ELCL_IMPORT = pathPreffix + ELCL + "import"+ ".gif";
	/** Path to the lock item action descriptor, enabled. */
	public static final String ELCL_LOCK_CO = pathPreffix + ELCL + "lock_co"+ ".gif";
	/** Path to the navigation refresh action descriptor, enabled. */
	public static final String ELCL_REFRESH_NAV = pathPreffix + ELCL + "refresh_nav"+ ".gif";
	/** Path to the process refresh action descriptor, enabled. */
	public static final String ELCL_REFRESH_PROCESS = pathPreffix + ELCL + "refresh_process"+ ".gif";
	/** Path to the select all action descriptor, enabled. */
	public static final String ELCL_SELECT_ALL = pathPreffix + ELCL + "select_all"+ ".gif";
	/** Path to the send signal to process action descriptor, enabled. */
	public static final String ELCL_SEND_SIGNAL = pathPreffix + ELCL + "send_signal"+ ".gif";
	/** Path to the serial configuration action descriptor, enabled. */
	public static final String ELCL_SERIAL_CONFIG = pathPreffix + ELCL + "serial_config"+ ".gif";
	/** Path to the show table action descriptor, enabled. */
	public static final String ELCL_SHOW_TABLE = pathPreffix + ELCL + "show_table"+ ".gif";
	/** Path to the navigation up action descriptor, enabled. */
	public static final String ELCL_UP_NAV = pathPreffix + ELCL + "up_nav"+ ".gif";
	/** Path to the view file action descriptor, enabled. */
	public static final String ELCL_VIEWFILE = pathPreffix + ELCL + "viewfile_co"+ ".gif";

	// TOOLBAR ITEMS
	/** Path to the Remote Inspector Wizard action descriptor. */
	public static final String ETOOL_REMOTE_INSPECTOR = pathPreffix + ETOOL + "remote_inspector_exec"+ ".gif";
	/** Path to the Reset Wizard action descriptor. */
	public static final String ETOOL_RESET = pathPreffix + ETOOL + "reset_exec"+ ".gif";
	/** Path to the Update Root File System Wizard action descriptor. */
	public static final String ETOOL_ROOTFS = pathPreffix + ETOOL + "rootfs_exec"+ ".gif";
	/** Path to the Update Wizard action descriptor. */
	public static final String ETOOL_UPDATE = pathPreffix + ETOOL + "update_exec"+ ".gif";

	// OBJECT ICONS
	/** Path to the isBuilddir Property icon descriptor. */
	public static final String OBJ_BUILDDIR = pathPreffix + OBJ + "builddir_obj"+ ".gif";
	/** Path to the checked icon descriptor. */
	public static final String OBJ_CHECKED = pathPreffix + OBJ + "checked_obj"+ ".gif";
	/** Path to the File icon descriptor. */
	public static final String OBJ_FILE = pathPreffix + OBJ + "file_obj"+ ".gif";
	/** Path to the Folder icon descriptor. */
	public static final String OBJ_FOLDER = pathPreffix + OBJ + "fldr_obj"+ ".gif";
	/** Path to the isFileLink Property icon descriptor. */
	public static final String OBJ_FILE_LINK = pathPreffix + OBJ + "link_obj"+ ".gif";
	/** Path to the isImagesdir Property icon descriptor. */
	public static final String OBJ_IMAGESDIR = pathPreffix + OBJ + "imagesdir_obj"+ ".gif";
	/** Path to the isKernelsdir Property icon descriptor. */
	public static final String OBJ_KERNELDIR = pathPreffix + OBJ + "kernel_obj"+ ".gif";
	/** Path to the Lxelement icon descriptor. */
	public static final String OBJ_LXELEMENT = pathPreffix + OBJ + "Lxelement_obj"+ ".gif";
	/** Path to the isModules Property icon descriptor. */
	public static final String OBJ_MODULESDIR = pathPreffix + OBJ + "modules_obj"+ ".gif";
	/** Path to the isApplication Property icon descriptor. */
	public static final String OBJ_APPSDIR = pathPreffix + OBJ + "apps_obj"+ ".gif";
	/** Path to the PCElement icon descriptor. */
	public static final String OBJ_PCELEMENT = pathPreffix + OBJ + "pcelement_obj"+ ".gif";
	/** Path to the isRootfsdir Property icon descriptor. */
	public static final String OBJ_ROOTFSDIR = pathPreffix + OBJ + "rootfs_obj"+ ".gif";
	/** Path to the isUbootdir Property icon descriptor. */
	public static final String OBJ_UBOOTDIR = pathPreffix + OBJ + "uboot_obj"+ ".gif";
	/** Path to the unchecked icon descriptor. */
	public static final String OBJ_UNCHECKED = pathPreffix + OBJ + "unchecked_obj"+ ".gif";

	// VIEW ICONS
	/** Path to the Remote Explorer View icon descriptor. */
	public static final String VIEW_REXPLORER = pathPreffix + VIEW + "filenav_nav"+ ".gif";
	/** Path to the Local File System Explorer View icon descriptor. */
	public static final String VIEW_LXFILE_NAV = pathPreffix + VIEW + "lxfilenav_nav"+ ".gif";
	/** Path to the Linux Networking Embedded System icon descriptor. */
	public static final String VIEW_LXNETES_PERSP = pathPreffix + VIEW + "lxnetes_pers"+ ".gif";
	/** Path to the Register View icon descriptor. */
	public static final String VIEW_REGISTER_VIEW = pathPreffix + VIEW + "register_view"+ ".gif";
	/** Path to the Serial View icon descriptor. */
	public static final String VIEW_SERIAL_VIEW = pathPreffix + VIEW + "serial_view"+ ".gif";
	/** Path to the Target Management Perspective icon descriptor. */
	public static final String VIEW_TM_PERSP = pathPreffix + VIEW + "tm_pers"+ ".gif";
	
	// WIZARD ICONS
	/** Path to the Reboot Wizard icon descriptor. */
	public static final String REBOOT_WIZARD = pathPreffix + WIZBAN + "reboot_wiz"+ ".gif";
	/** Path to the Update Wizard icon descriptor. */
	public static final String UPDATE_FLASH_WIZARD = pathPreffix + WIZBAN + "update_flash_wiz"+ ".gif";
	/** Path to the Remote Inspector Wizard icon descriptor. */
	public static final String REMOTE_INSPECTOR_WIZARD = pathPreffix + WIZBAN + "remote_insp_wiz"+ ".gif";
	/** Path to the Register Details Wizard icon descriptor. */
	public static final String REGISTER_DETAILS_WIZARD = pathPreffix + WIZBAN + "reg_details_wiz"+ ".gif";
	
	// Disabled ToolBar Item icons
	/** Key to retrieve the disabled Backward action. */
	public static final String IMG_DLCL_BACKWARD = "IMG_DLCL_BACKWARD";
	/** Key to retrieve the disabled Collapse All action. */
	public static final String IMG_DLCL_COLLAPSEALL = "IMG_DLCL_COLLAPSEALL";
	/** Key to retrieve the disabled Delete Item action. */
	public static final String IMG_DLCL_DELETE_CO = "IMG_DLCL_DELETE_CO";
	/** Key to retrieve the disabled Export action. */
	public static final String IMG_DLCL_EXPORT = "IMG_DLCL_EXPORT";
	/** Key to retrieve the disabled Forward action. */
	public static final String IMG_DLCL_FORWARD = "IMG_DLCL_FORWARD";
	/** Key to retrieve the disabled Import action. */
	public static final String IMG_DLCL_IMPORT = "IMG_DLCL_IMPORT";
	/** Key to retrieve the disabled Refresh action. */
	public static final String IMG_DLCL_REFRESH_NAV = "IMG_DLCL_REFRESH_NAV";
	/** Key to retrieve the disabled Process Refresh action. */
	public static final String IMG_DLCL_REFRESH_PROCESS = "IMG_DLCL_REFRESH_PROCESS";
	/** Key to retrieve the disabled Navigation Up action. */
	public static final String IMG_DLCL_UP_NAV = "IMG_DLCL_UP_NAV";
	
	// Enabled ToolBar Item icons
	/** Key to retrieve the enabled Backward action. */
	public static final String IMG_ELCL_BACKWARD = "IMG_ELCL_BACKWARD";
	/** Key to retrieve the enabled Bell action. */
	public static final String IMG_ELCL_BELL = "IMG_ELCL_BELL";
	/** Key to retrieve the enabled Collapse All action. */
	public static final String IMG_ELCL_COLLAPSEALL = "IMG_ELCL_COLLAPSEALL";
	/** Key to retrieve the enabled Delete Item action. */
	public static final String IMG_ELCL_DELETE_CO = "IMG_ELCL_DELETE_CO";
	/** Key to retrieve the enabled Deselect All action. */
	public static final String IMG_ELCL_DESELECT_ALL = "IMG_ELCL_DESELECT_ALL";
	/** Key to retrieve the enabled Export action. */
	public static final String IMG_ELCL_EXPORT = "IMG_ELCL_EXPORT";
	/** Key to retrieve the enabled Forward action. */
	public static final String IMG_ELCL_FORWARD = "IMG_ELCL_FORWARD";
	/** Key to retrieve the enabled Import action. */
	public static final String IMG_ELCL_IMPORT = "IMG_ELCL_IMPORT";
	/** Key to retrieve the enabled Lock Item action. */
	public static final String IMG_ELCL_LOCK_CO = "IMG_ELCL_LOCK_CO";
	/** Key to retrieve the enabled Refresh action. */
	public static final String IMG_ELCL_REFRESH_NAV = "IMG_ELCL_REFRESH_NAV";
	/** Key to retrieve the enabled Process Refresh action. */
	public static final String IMG_ELCL_REFRESH_PROCESS = "IMG_ELCL_REFRESH_PROCESS";
	/** Key to retrieve the enabled Select All action. */
	public static final String IMG_ELCL_SELECT_ALL = "IMG_ELCL_SELECT_ALL";
	/** Key to retrieve the enabled Send Signal action. */
	public static final String IMG_ELCL_SEND_SIGNAL = "IMG_ELCL_SEND_SIGNAL";
	/** Key to retrieve the enabled Serial configuration action. */
	public static final String IMG_ELCL_SERIAL_CONFIG = "IMG_ELCL_SERIAL_CONFIG";
	/** Key to retrieve the enabled Show Table action. */
	public static final String IMG_ELCL_SHOW_TABLE = "IMG_ELCL_SHOW_TABLE";
	/** Key to retrieve the enabled Navigation Up action. */
	public static final String IMG_ELCL_UP_NAV = "IMG_ELCL_UP_NAV";
	/** Key to retrieve the enabled View File action. */
	public static final String IMG_ELCL_VIEWFILE = "IMG_ELCL_VIEWFILE";

	// ToolBar Item icons
	/** Key to retrieve the Remote Inspector action. */
	public static final String IMG_ETOOL_REMOTE_INSPECTOR = "IMG_ETOOL_REMOTE_INSPECTOR";
	/** Key to retrieve the Reset action. */
	public static final String IMG_ETOOL_RESET = "IMG_ETOOL_RESET";
	/** Key to retrieve the Root FileSystem action. */
	public static final String IMG_ETOOL_ROOTFS = "IMG_ETOOL_ROOTFS";
	/** Key to retrieve the Update action. */
	public static final String IMG_ETOOL_UPDATE = "IMG_ETOOL_UPDATE";

	// Object Icons
	/** Key to retrieve the isBuilddir Property icon. */
	public static final String IMG_OBJ_BUILDDIR = "IMG_OBJ_BUILDDIR";
	/** Key to retrieve the checked icon. */
	public static final String IMG_OBJ_CHECKED = "IMG_OBJ_CHECKED";
	/** Key to retrieve the File icon. */
	public static final String IMG_OBJ_FILE = "IMG_OBJ_FILE";
	/** Key to retrieve the Folder icon. */
	public static final String IMG_OBJ_FOLDER = "IMG_OBJ_FOLDER";
	/** Key to retrieve the isFileLink Property icon. */
	public static final String IMG_OBJ_FILE_LINK = "IMG_OBJ_FILE_LINK";
	/** Key to retrieve the isImagesdir Property icon. */
	public static final String IMG_OBJ_IMAGESDIR = "IMG_OBJ_IMAGESDIR";
	/** Key to retrieve the isKernelsdir Property icon. */
	public static final String IMG_OBJ_KERNELDIR = "IMG_OBJ_KERNELDIR";
	/** Key to retrieve the Lxelement icon. */
	public static final String IMG_OBJ_LXELEMENT = "IMG_OBJ_LXELEMENT";
	/** Key to retrieve the isModules Property icon. */
	public static final String IMG_OBJ_MODULESDIR = "IMG_OBJ_MODULESDIR";
	/** Key to retrieve the isApplication Property icon. */
	public static final String IMG_OBJ_APPSDIR = "IMG_OBJ_APPSDIR";
	/** Key to retrieve the PCElement icon. */
	public static final String IMG_OBJ_PCELEMENT = "IMG_OBJ_PCELEMENT";
	/** Key to retrieve the isRootfsdir Property icon. */
	public static final String IMG_OBJ_ROOTFSDIR = "IMG_OBJ_ROOTFSDIR";
	/** Key to retrieve the isUbootdir Property icon. */
	public static final String IMG_OBJ_UBOOTDIR = "IMG_OBJ_UBOOTDIR";
	/** Key to retrieve the unchecked icon. */
	public static final String IMG_OBJ_UNCHECKED = "IMG_OBJ_UNCHECKED";

	// View icons
	/** Key to retrieve the Remote Explorer view icon. */
	public static final String IMG_VIEW_REXPLORER = "IMG_VIEW_REXPLORER";
	/** Key to retrieve the Local File System Explorer view icon. */
	public static final String IMG_VIEW_LXFILE_NAV = "IMG_VIEW_LXFILE_NAV";
	/** Key to retrieve the Linux Networking Embedded System view icon. */
	public static final String IMG_VIEW_LXNETES_PERSP = "IMG_VIEW_LXNETES_PERSP";
	/** Key to retrieve the Register view icon. */
	public static final String IMG_VIEW_REGISTER_VIEW = "IMG_VIEW_REGISTER_VIEW";
	/** Key to retrieve the Serial view icon. */
	public static final String IMG_VIEW_SERIAL_VIEW = "IMG_VIEW_SERIAL_VIEW";
	/** Key to retrieve the Target Management Perspective icon. */
	public static final String IMG_VIEW_TM_PERSP = "IMG_VIEW_TM_PERSP";	

	// Wizard icons
	/** Key to retrieve the Reboot Wizard icon. */
	public static final String IMG_REBOOT_WIZARD = "IMG_REBOOT_WIZARD";
	/** Key to retrieve the Update Wizard icon. */
	public static final String IMG_UPDATE_FLASH_WIZARD = "IMG_UPDATE_FLASH_WIZARD";
	/** Key to retrieve the Remote Inspector Wizard icon. */
	public static final String IMG_REMOTE_INSPECTOR_WIZARD = "IMG_REMOTE_INSPECTOR_WIZARD";
	/** Key to retrieve the Register Details Wizard icon. */
	public static final String IMG_REGISTER_DETAILS_WIZARD = "IMG_REGISTER_DETAILS_WIZARD";
	
	/** Class {@link ImageRegistry} containing all the descriptors. */
	private static ImageRegistry imageRegistry;

	/**
	 * Initializes the Image Registry. 
	 * 
	 * <ul>
	 * <li>If the {@link ImageRegistry} is <code>null</code>, creates it passing 
	 * the current Display as a parameter.</li>
	 * <li>Declares all the images.</li>
	 * </ul>
	 * 
	 * @return The Image Registry.
	 */
	public static synchronized ImageRegistry initializeImageRegistry() {
		// Synchronized so that two threads calling at once cannot both see null and build two
		// registries. The registry is created and filled exactly once, and later calls just return
		// the existing instance.
		if (imageRegistry == null) {
			// An ImageRegistry built with a Display disposes the images it created when that
			// Display is disposed. That is why callers of getImage never dispose the returned
			// images themselves.
			imageRegistry = new ImageRegistry(LxUiPlugin.getStandardDisplay());
			// This must run after the field is assigned, because declareRegistryImage writes
			// straight into the static imageRegistry field. Calling it earlier would hit a null
			// registry.
			declareImages();
		}
		// Every later call returns this same instance. Keys declared once stay in it for the life
		// of the registry.
		return imageRegistry;
	}

	/**
	 * Gets the image associated with the specified <code>key</code> 
	 * from the lazily initialized registry for the UI Plugin.
	 * 
	 * <p>When this method is finished the caller does not have to dispose the
	 * Image.</p>
	 * 
	 * <b>Warning!</b>
	 * <br>When you use the ImageRegistry and ImageDescriptors, you need to 
	 * consider the lifecycle of the images that will be provided, 
	 * especially related to dispose the allocated image resources. 
	 * <li>When images come from an ImageDescriptor, registry handles their
	 *  lifecycle and ensures they are disposed.</li>
	 * <li>Caution must be taken only when the images are set directly, 
	 * in which case the disposal must be handled by the viewer or action.</li>
	 * 
	 * @param key Name of the Image requested.
	 * @return The Image requested or <code>null</code>.
	 */
	public static Image getImage(final String key) {
		// The registry builds the Image from its descriptor on the first get for a key and caches
		// it, so repeated calls return the same Image. An unknown key yields null. The returned
		// Image belongs to the registry and must not be disposed by the caller.
		return getImageRegistry().get(key);
	}

	/**
	 * Gets the ImageDescriptor associated with the specified <code>key</code> 
	 * from the lazily initialized registry for the UI Plugin.
	 * 
	 * @param key Name of the Descriptor requested.
	 * @return The Descriptor requested or <code>null</code>.
	 */
	public static ImageDescriptor getImageDescriptor(final String key) {
		// An unknown key yields null. An Image created from the returned descriptor, for example
		// through createImage, is not tracked by the registry, so whoever creates it must dispose
		// it.
		return getImageRegistry().getDescriptor(key);
	}

	/**
	 * Convenience method to return the ImageRegistry.
	 * 
	 * <p>If the ImageRegistry is <code>null</code>, creates it and declares 
	 * the images.</p>
	 * 
	 * @return The ImageRegistry.
	 */
	public static synchronized ImageRegistry getImageRegistry() {
		// The check runs under the class lock, so no caller sees the registry before all of its
		// images are declared.
		if (imageRegistry == null) {
			initializeImageRegistry();
		}
		// After initializeImageRegistry returns normally the field is non-null. Only an exception
		// thrown during creation or declaration would leave it null.
		return imageRegistry;
	}

	/**
	 * Declares all the images that will be used by the plug-in, depending
	 * on the view where they appear.
	 */
	private static void declareImages() {
		// Disabled ToolBar items
		declareRegistryImage(IMG_DLCL_BACKWARD, DLCL_BACKWARD);
		// Each call pairs a lookup key with a bundle-relative path. Every key may appear only once
		// here, because ImageRegistry.put rejects a key that is already present. Two keys may
		// share one path, in which case each key gets its own descriptor and its own cached Image.
		declareRegistryImage(IMG_DLCL_COLLAPSEALL, DLCL_COLLAPSEALL);
		declareRegistryImage(IMG_DLCL_DELETE_CO, DLCL_DELETE_CO);
		declareRegistryImage(IMG_DLCL_EXPORT, DLCL_EXPORT);
		declareRegistryImage(IMG_DLCL_FORWARD, DLCL_FORWARD);
		declareRegistryImage(IMG_DLCL_IMPORT, DLCL_IMPORT);
		declareRegistryImage(IMG_DLCL_REFRESH_NAV, DLCL_REFRESH_NAV);
		declareRegistryImage(IMG_DLCL_REFRESH_PROCESS, DLCL_REFRESH_PROCESS);
		declareRegistryImage(IMG_DLCL_UP_NAV, DLCL_UP_NAV);
		// Enabled ToolBar items
		declareRegistryImage(IMG_ELCL_BACKWARD, ELCL_BACKWARD);
		declareRegistryImage(IMG_ELCL_BELL, ELCL_BELL);
		declareRegistryImage(IMG_ELCL_COLLAPSEALL, ELCL_COLLAPSEALL);
		declareRegistryImage(IMG_ELCL_DELETE_CO, ELCL_DELETE_CO);
		declareRegistryImage(IMG_ELCL_DESELECT_ALL, ELCL_DESELECT_ALL);
		declareRegistryImage(IMG_ELCL_EXPORT, ELCL_EXPORT);
		declareRegistryImage(IMG_ELCL_FORWARD, ELCL_FORWARD);
		declareRegistryImage(IMG_ELCL_IMPORT, ELCL_IMPORT);
		declareRegistryImage(IMG_ELCL_LOCK_CO, ELCL_LOCK_CO);
		declareRegistryImage(IMG_ELCL_REFRESH_NAV, ELCL_REFRESH_NAV);
		declareRegistryImage(IMG_ELCL_REFRESH_PROCESS, ELCL_REFRESH_PROCESS);
		declareRegistryImage(IMG_ELCL_SELECT_ALL, ELCL_SELECT_ALL);
		declareRegistryImage(IMG_ELCL_SEND_SIGNAL, ELCL_SEND_SIGNAL);
		declareRegistryImage(IMG_ELCL_SERIAL_CONFIG, ELCL_SERIAL_CONFIG);
		declareRegistryImage(IMG_ELCL_SHOW_TABLE, ELCL_SHOW_TABLE);
		declareRegistryImage(IMG_ELCL_UP_NAV, ELCL_UP_NAV);
		declareRegistryImage(IMG_ELCL_VIEWFILE, ELCL_VIEWFILE);
		// ToolBar items
		declareRegistryImage(IMG_ETOOL_REMOTE_INSPECTOR, ETOOL_REMOTE_INSPECTOR);
		declareRegistryImage(IMG_ETOOL_RESET, ETOOL_RESET);
		declareRegistryImage(IMG_ETOOL_ROOTFS, ETOOL_ROOTFS);
		declareRegistryImage(IMG_ETOOL_UPDATE, ETOOL_UPDATE);
		// Object Icons
		declareRegistryImage(IMG_OBJ_BUILDDIR, OBJ_BUILDDIR);
		declareRegistryImage(IMG_OBJ_CHECKED, OBJ_CHECKED);
		declareRegistryImage(IMG_OBJ_FILE, OBJ_FILE);
		declareRegistryImage(IMG_OBJ_FOLDER, OBJ_FOLDER);
		declareRegistryImage(IMG_OBJ_FILE_LINK, OBJ_FILE_LINK);
		declareRegistryImage(IMG_OBJ_IMAGESDIR, OBJ_IMAGESDIR);
		declareRegistryImage(IMG_OBJ_KERNELDIR, OBJ_KERNELDIR);
		declareRegistryImage(IMG_OBJ_LXELEMENT, OBJ_LXELEMENT);
		declareRegistryImage(IMG_OBJ_MODULESDIR, OBJ_MODULESDIR);
		declareRegistryImage(IMG_OBJ_APPSDIR, OBJ_APPSDIR);
		declareRegistryImage(IMG_OBJ_PCELEMENT, OBJ_PCELEMENT);
		declareRegistryImage(IMG_OBJ_ROOTFSDIR, OBJ_ROOTFSDIR);
		declareRegistryImage(IMG_OBJ_UBOOTDIR, OBJ_UBOOTDIR);
		declareRegistryImage(IMG_OBJ_UNCHECKED, OBJ_UNCHECKED);

		// View icons
		declareRegistryImage(IMG_VIEW_REXPLORER, VIEW_REXPLORER);
		declareRegistryImage(IMG_VIEW_LXFILE_NAV, VIEW_LXFILE_NAV);
		declareRegistryImage(IMG_VIEW_LXNETES_PERSP, VIEW_LXNETES_PERSP);
		declareRegistryImage(IMG_VIEW_REGISTER_VIEW, VIEW_REGISTER_VIEW);
		declareRegistryImage(IMG_VIEW_SERIAL_VIEW, VIEW_SERIAL_VIEW);
		declareRegistryImage(IMG_VIEW_TM_PERSP, VIEW_TM_PERSP);	

		// Wizard icons
		declareRegistryImage(IMG_REBOOT_WIZARD, REBOOT_WIZARD);
		declareRegistryImage(IMG_UPDATE_FLASH_WIZARD, UPDATE_FLASH_WIZARD);
		declareRegistryImage(IMG_REMOTE_INSPECTOR_WIZARD, REMOTE_INSPECTOR_WIZARD);
		declareRegistryImage(IMG_REGISTER_DETAILS_WIZARD, REGISTER_DETAILS_WIZARD);
	}

	/**
	 * Convenience method to add the Image represented by the path to the ImageRegistry.
	 * 
	 * <p>If the path is wrong, a default 'Missing Image' descriptor is used.</p>
	 * 
	 * @param key Specified key.
	 * @param path Specified path.
	 */
	private static final void declareRegistryImage(String key, String path) {
		// The missing-image descriptor is the fallback when the bundle cannot be found. This way
		// every key still gets an entry, and getImage shows a placeholder instead of returning
		// null for a declared key.
		ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
		// The symbolic name must match this plug-in's bundle. If it does not, or the bundle is not
		// available, getBundle returns null and every key falls back to the missing-image
		// descriptor.
		Bundle bundle = Platform.getBundle("com.pelviza.lxnetes.ui");
		URL url = null;

		if (bundle != null) {
			// The path is resolved relative to the bundle root. For example, DLCL_BACKWARD is
			// "icons/full/" + "dlcl16/" + "backward_nav.gif", which gives
			// "icons/full/dlcl16/backward_nav.gif". The null map means no path variable
			// substitution is applied. find returns null when no such entry exists in the bundle.
			url = FileLocator.find(bundle, new Path(path), null);
			// createFromURL with a null URL returns the missing-image descriptor, so a wrong path
			// also falls back to the placeholder instead of failing here. A URL that resolves but
			// points to an unreadable image only shows up later, when the registry first builds
			// the Image.
			desc = ImageDescriptor.createFromURL(url);
		}

		// ImageRegistry.put throws IllegalArgumentException when the key is already registered.
		// This is why declareImages must run only once per registry, which the null check in
		// initializeImageRegistry guarantees.
		imageRegistry.put(key, desc);
	}

}
