/*
 * Gives the project's build settings, keyed by the LX_PRJ_* strings, a store in Eclipse project
 * properties. The constructor binds the project and, on the first construction only, fills a
 * static table that maps each key to a qualified name. getProperty reads the session property
 * under that qualified name, and setProperty writes both the session and persistent copies.
 * getDefaultProjectValue serves a fallback from the plugin preference store under the same key
 * string.
 */
package com.pelviza.lxnetes.managedbuild.internal;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.managedbuild.LxnetesManagedbuildPlugin;
import com.pelviza.workbench.core.AbstractProjectDescriptor;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;

public class LxMngProjectDescriptor extends AbstractProjectDescriptor{
	
	public static final String LX_PRJ_ENV_PATH  = "DIGIEL_ENV_PATH";	
	public static final String LX_PRJ_TOOLCHAIN = "TOOLCHAIN_PATH";
	public static final String LX_PRJ_ARCHITECTURE  = "ARCH";
	public static final String LX_PRJ_TARGET = "TARGET";
	public static final String LX_PRJ_SEPARATOR = "SEPARATOR";
	public static final String LX_PRJ_SELECT_DEF_TOOLCHAIN = "DEF-TOOLCHAIN";
	public static final String LX_PRJ_PLATFORM = "PLATFORM";
	public static final String LX_PRJ_INSTALL_SEL = "install_selection";
	public static final String LX_PRJ_INSTALLDIR  = "install_dir";
	public static final String LX_PRJ_OWNER_PERMISSIONS = "owner_permissions";
	public static final String LX_PRJ_GROUP_PERMISSIONS = "group_permissions";
	public static final String LX_PRJ_OTHER_PERMISSIONS = "other_permissions";

	/**
	 * Shared by every instance and filled by init. A key missing from this table makes get return
	 * null, which then goes on as the qualified name.
	 */
	private static HashMap<String, QualifiedName> nameToQualified = new HashMap<String, QualifiedName>();
	private static boolean initialize = false;
	
	public LxMngProjectDescriptor(IProject project){
		setProject(project);
		// The static flag is set at the end of init, so later instances reuse the table instead of
		// rebuilding it.
		if(!initialize){
			init();
		}
	}

	protected void init() {
		// Clearing first means that calling init again rebuilds the same twelve entries rather
		// than stacking on old ones.
		nameToQualified.clear();
		/* values that come from session properties */
		nameToQualified.put(LX_PRJ_ENV_PATH, LxnetesManagedbuildPlugin.lxnetesEnvPath);
		nameToQualified.put(LX_PRJ_TOOLCHAIN, LxnetesManagedbuildPlugin.toolchainDir);
		nameToQualified.put(LX_PRJ_ARCHITECTURE, LxnetesManagedbuildPlugin.arch);
		nameToQualified.put(LX_PRJ_TARGET, LxnetesManagedbuildPlugin.target);
		nameToQualified.put(LX_PRJ_SEPARATOR, LxnetesManagedbuildPlugin.separator);
		nameToQualified.put(LX_PRJ_SELECT_DEF_TOOLCHAIN, LxnetesManagedbuildPlugin.selectDefToolchain);
		nameToQualified.put(LX_PRJ_PLATFORM, LxnetesManagedbuildPlugin.platform);
		nameToQualified.put(LX_PRJ_INSTALL_SEL, LxnetesManagedbuildPlugin.installSel);
		nameToQualified.put(LX_PRJ_INSTALLDIR, LxnetesManagedbuildPlugin.installDir);
		nameToQualified.put(LX_PRJ_OWNER_PERMISSIONS, LxnetesManagedbuildPlugin.ownerPermissions);
		nameToQualified.put(LX_PRJ_GROUP_PERMISSIONS, LxnetesManagedbuildPlugin.groupPermissions);
		nameToQualified.put(LX_PRJ_OTHER_PERMISSIONS, LxnetesManagedbuildPlugin.otherPermissions);
		initialize = true;
	}
	
	protected String getDefaultProjectValue(String propertyName) {
		// The preference key is the raw key string, for example "TOOLCHAIN_PATH", not its
		// qualified name.
		return LxnetesPlugin.getDefault().getPreferenceStore().getString(propertyName);
	}
	
	protected String getProperty(String propertyName) {
		return getSessionProperty(nameToQualified.get(propertyName));
	}

	protected void setProperty(String propertyName, String propertyValue) {
		// The session copy is the one getProperty reads back, so writing it first makes the new
		// value visible at once.
		setSessionProperty(nameToQualified.get(propertyName), propertyValue);
		setPersistantProperty(nameToQualified.get(propertyName), propertyValue);
	}

	protected String getNode() {
		return "com.pelviza.lxnetes";
	}
}
