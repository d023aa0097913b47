/*
 * Keeps the Qt plug-in's numbered version entries (name, bin path and include path) pointing at
 * the Lxnetes environment and toolchain directories. At early startup it registers two preference
 * listeners and then writes the defaults once. The Lxnetes listener rewrites the managed entry
 * whenever either directory preference changes. The Qt listener follows renames of the managed
 * version through the shared static LxQtPlugin.qt_version_name, and replaces edits to that
 * version's bin or include path with the derived values. Both the listener and setQtDefaultValues
 * find the managed entry with searchLxQtVersionIndex and fall back to slot 0.
 */
package com.pelviza.lxnetes.qt;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.trolltech.qtcppproject.QtProjectPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.ui.IStartup;

/**
 * Keeps the Qt version preferences in sync with the Lxnetes paths.
 */
public class QtStartUp implements IStartup {


	@Override
	public void earlyStartup() {
		// Registered before the final setQtDefaultValues call, so any later change of the
		// environment or toolchain directory rewrites the managed Qt entry.
		LxnetesPlugin.getDefault().getPluginPreferences().addPropertyChangeListener(
			new Preferences.IPropertyChangeListener() {
				public void propertyChange(Preferences.PropertyChangeEvent event) {
					String property = event.getProperty();
					if(property.equals("DIGIEL_ENV_PATH")
							|| property.equals("TOOLCHAIN_PATH")) {
						setQtDefaultValues(false);
					}
				}
			}
		);
		
		QtProjectPlugin.getDefault().getPluginPreferences().addPropertyChangeListener(
			new Preferences.IPropertyChangeListener() {
				public void propertyChange(Preferences.PropertyChangeEvent event) {
					int lxqtVersionIndex;
					int preferenceIndex;

					String prop = event.getProperty();
					// A rename is followed only when the old name equals the tracked name, so
					// renaming any other version leaves the tracked name alone.
					if(prop.startsWith("com.trolltech.qtcppproject.qtversionname.") &&
							event.getOldValue() != null &&
							event.getOldValue().equals(LxQtPlugin.qt_version_name))
					{
						/* Keep track of the LxQt version name to avoid overwrite the user values */
						LxQtPlugin.qt_version_name = (String)event.getNewValue();
					}
					else if(prop.startsWith("com.trolltech.qtcppproject.qtversionincludepath.")
							|| prop.startsWith("com.trolltech.qtcppproject.qtversionbinpath."))
					{
						/* Check if it is for the LxQt version */
						lxqtVersionIndex = searchLxQtVersionIndex(LxQtPlugin.qt_version_name);
						preferenceIndex = -1;
						try {
							// The slot index is the text after the last dot of the key; for
							// example "com.trolltech.qtcppproject.qtversionbinpath.2" gives 2, and
							// a suffix that is not a number leaves -1.
							preferenceIndex = Integer.parseInt(prop.substring(prop.lastIndexOf(".") + 1));
						}
						catch(java.lang.NumberFormatException e) {
							preferenceIndex = -1;
						}
						// Edits to other slots stop here. If the managed name is not found, the
						// method continues only when the suffix also failed to parse (both -1),
						// and then slot 0 is written.
						if(preferenceIndex != lxqtVersionIndex)
							return;
						
						if(lxqtVersionIndex == -1)
							lxqtVersionIndex = 0;
						String lxnetesDir = LxnetesPlugin.getDefault().getLxNETESDirPreference();
						String toolchainDir = LxnetesPlugin.getDefault().getToolchinDirPreference();
						// If either directory is unset, both switch to their defaults together, so
						// the pair always comes from one source.
						if(lxnetesDir == null || toolchainDir == null)
						{
							/* Values are still not set. Use the default ones */
							lxnetesDir = LxnetesPlugin.getDefault().getDefaultLxNETESDirPreference();
							toolchainDir = LxnetesPlugin.getDefault().getDefaultToolchinDirPreference();
						}
						
						// The include sub-path depends on the DEL version found in the directory;
						// for example "5.4" picks the sys-root path, "5.8" the sysroot path, and a
						// null or empty version the sysroot path.
						String includeRelativePath = LxQtPlugin.getIncludeRelativePath(LxnetesPlugin.getDefault().getDELVersion(lxnetesDir));
						
						// Both paths are rewritten even when only one changed, so a user edit to
						// the managed slot is replaced by the derived values.
						QtProjectPlugin.getDefault().getPluginPreferences().setValue(
								"com.trolltech.qtcppproject.qtversionbinpath." + lxqtVersionIndex, 
								toolchainDir);
						QtProjectPlugin.getDefault().getPluginPreferences().setValue(
								"com.trolltech.qtcppproject.qtversionincludepath." + lxqtVersionIndex, 
								LxnetesPlugin.completePath(lxnetesDir) + includeRelativePath);
 					}
				}
			}
		);

		setQtDefaultValues(true);
	}
	
	/**
	 * Scans the names of slots 0 to qtversioncount-1 and returns the first slot whose name equals
	 * the given one, or -1 when none matches or the count is 0.
	 */
	private int searchLxQtVersionIndex(String name) {
		/* Check how many Qt versions are there */
		Preferences prefs = QtProjectPlugin.getDefault().getPluginPreferences();
		int index = -1;
		int num = prefs.getInt("com.trolltech.qtcppproject.qtversioncount");
		for (int i = 0; i < num; i++) {
			String qtversion = prefs.getString("com.trolltech.qtcppproject.qtversionname."
					+ i);
			if (qtversion.equals(name))
			{
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Writes the managed version as the default and into its own slot, or into slot 0 when its
	 * name is not found, and then saves. With an empty table the count becomes 1; when versions
	 * exist but the name is missing, slot 0 is overwritten and the count stays the same.
	 */
	private void setQtDefaultValues(boolean init) {
		Preferences prefs = QtProjectPlugin.getDefault().getPluginPreferences();

		/* Get the DIGIEL path */
		String lxnetesDirPath = LxnetesPlugin.getDefault().getLxNETESDirPreference();
		String toolchainDirPath = LxnetesPlugin.getDefault().getToolchinDirPreference();

		if(lxnetesDirPath == null || toolchainDirPath == null)
		{
			/* Values are still not set. Use the default ones */
			lxnetesDirPath = LxnetesPlugin.getDefault().getDefaultLxNETESDirPreference();
			toolchainDirPath = LxnetesPlugin.getDefault().getDefaultToolchinDirPreference();
		}
		String includeRelativePath = LxQtPlugin.getIncludeRelativePath(LxnetesPlugin.getDefault().getDELVersion(lxnetesDirPath));
		
		/* Check if the LxQt version is on the prefs anyway */
		int index = searchLxQtVersionIndex(LxQtPlugin.qt_version_name);
		if (index == -1)
			index = 0;
		
		/* Check how many Qt versions are there */
		int num = QtProjectPlugin.getDefault().getPluginPreferences().getInt("com.trolltech.qtcppproject.qtversioncount");
		if (num == 0) {
			/* There was none. Have to add one */
			num++;
		}

		/* Add the new value */
		prefs.setValue("com.trolltech.qtcppproject.qtversiondefault", LxQtPlugin.qt_version_name);
		prefs.setValue("com.trolltech.qtcppproject.qtversionname." + index, LxQtPlugin.qt_version_name);
		prefs.setValue("com.trolltech.qtcppproject.qtversionbinpath." + index, toolchainDirPath);
		prefs.setValue("com.trolltech.qtcppproject.qtversionincludepath." + index, LxnetesPlugin.completePath(lxnetesDirPath) + includeRelativePath);
		
		/* Check for versions 5.7.X */
		String delVersion = LxnetesPlugin.getDefault().getDELVersion(lxnetesDirPath);
		// Extra entries are refreshed only for 5.7 or above, and only if they
		// already exist. They are never created here.
		if(delVersion != null && delVersion.length() > 2 
				&& (delVersion.charAt(0) > '5' || delVersion.charAt(0) == '5' && delVersion.charAt(2) >= '7')) {
			
			/* Update the additional versions of Qt, if present */
			index = searchLxQtVersionIndex("Qt for Embedded Linux [gnueabi]");
			if(index > -1)
			{
				prefs.setValue("com.trolltech.qtcppproject.qtversionname." + index, "Qt for Embedded Linux [gnueabi]");
				prefs.setValue("com.trolltech.qtcppproject.qtversionbinpath." + index, toolchainDirPath);
				// The gnueabi entry keeps the toolchain bin path and always uses the 5.7 sysroot
				// include path.
				includeRelativePath = LxQtPlugin.DEL57_INCLUDE_SUBDIRECTORY;
				prefs.setValue("com.trolltech.qtcppproject.qtversionincludepath." + index, LxnetesPlugin.completePath(lxnetesDirPath) + includeRelativePath);
				
			}
			
			index = searchLxQtVersionIndex("Qt for Embedded Linux [uclibc]");
			if(index > -1)
			{
				prefs.setValue("com.trolltech.qtcppproject.qtversionname." + index, "Qt for Embedded Linux [uclibc]");
				// The uclibc entry gets its own bin directory under the Lxnetes directory, not the
				// toolchain preference, and its own sysroot include path.
				prefs.setValue("com.trolltech.qtcppproject.qtversionbinpath." + index, LxnetesPlugin.completePath(lxnetesDirPath) + "x-tools/arm-unknown-linux-uclibcgnueabi/bin");
				includeRelativePath = "x-tools/arm-unknown-linux-uclibcgnueabi/arm-unknown-linux-uclibcgnueabi/sysroot/usr/include";
				prefs.setValue("com.trolltech.qtcppproject.qtversionincludepath." + index, LxnetesPlugin.completePath(lxnetesDirPath) + includeRelativePath);
				
			}
		}

		/* Other properties */
		prefs.setValue("com.trolltech.qtcppproject.qtautosetmkcmd", LxQtPlugin.DEFAULT_QT_AUTOSETMKCMD);
		prefs.setValue("com.trolltech.qtcppproject.qtautosetmkspec", LxQtPlugin.DEFAULT_QT_AUTOSETMKSPEC);
		// The count written is the value read before the slots were set, raised to 1 only when it
		// was 0, so no new slot is appended to a non-empty table.
		prefs.setValue("com.trolltech.qtcppproject.qtversioncount", num);
		
		/* Save the new values */
		QtProjectPlugin.getDefault().savePluginPreferences();
	}

}
