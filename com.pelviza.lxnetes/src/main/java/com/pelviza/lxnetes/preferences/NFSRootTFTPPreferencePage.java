/*
 * Defines the workbench preference page for NFS root and TFTP settings on top of the shared
 * abstract NFSROOT/TFTP page. It binds to the plugin's store and attaches a help context before
 * the superclass builds the controls. It also fills the inherited fields from either the plugin's
 * defaults or its saved values, and writes the inherited getter values back on apply.
 */
package com.pelviza.lxnetes.preferences;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.internal.ui.preferences.AbstractNFSROOTTFTPPropertyPage;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class implements the NFSRoot/TFTP preferences page.
 */
public class NFSRootTFTPPreferencePage extends AbstractNFSROOTTFTPPropertyPage implements IWorkbenchPreferencePage {

    /**
     * Constructor for NFSRootTFTPPreferencePage.
     */
    public NFSRootTFTPPreferencePage() {
        super();
        this.setDescription("Set NFSRoot/TFTP configuration:");
        // Sets the inherited container field to this page.
        this.container = this;
    }

    public void init(IWorkbench workbench) {
		IPreferenceStore preferenceStore = LxnetesPlugin.getDefault().getPreferenceStore();
		setPreferenceStore(preferenceStore);
    }
    
	/**
	 * The help context is set on the parent, then the controls built by the superclass are
	 * returned.
	 */
	protected Control createContents(Composite parent) {
		// Context-sensitive help
        LxnetesPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, 
				   "com.pelviza.lxnetes.nfsroot_tftp_preferences"); //$NON-NLS-1$
        return super.createContents(parent);
	}

	/**
	 * @see com.pelviza.lxnetes.internal.ui.preferences.AbstractNFSROOTTFTPPropertyPage#initDefaults()
	 */
	protected void initDefaults() {
		// Fills the inherited fields from the plugin's default getters, not from the store's
		// current values.
		exportImages = LxnetesPlugin.getDefault().getDefaultUseExportImagesPreference();
		usePlatformDependantPath = LxnetesPlugin.getDefault().getDefaultUsePlatformDependantPathPreference();
		exportRootfs  = LxnetesPlugin.getDefault().getDefaultUseExportRootfsPreference();
		NFSROOTDir    = LxnetesPlugin.getDefault().getDefaultExportRootfsDirPreference();
		TFTPDir       = LxnetesPlugin.getDefault().getDefaultTFTPDirPreference();
	}

	/**
	 * @see com.pelviza.lxnetes.internal.ui.preferences.AbstractNFSROOTTFTPPropertyPage#initSavedValues()
	 */
	protected void initSavedValues() {
		exportImages = LxnetesPlugin.getDefault().getUseExportImagesPreference();
		usePlatformDependantPath = LxnetesPlugin.getDefault().getUsePlatformDependantPathPreference();
		exportRootfs  = LxnetesPlugin.getDefault().getUseExportRootfsPreference();
		NFSROOTDir    = LxnetesPlugin.getDefault().getExportRootfsDirPreference();
		TFTPDir       = LxnetesPlugin.getDefault().getTFTPDirPreference();
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#performApply()
	 */
	protected void performApply() {
		// Each inherited getter's value is stored through the matching plugin setter, covering the
		// same five settings that initSavedValues reads.
		LxnetesPlugin.getDefault().setUseExportRootfsPreference(getExportRootfs());
		LxnetesPlugin.getDefault().setUsePlatformDependantPathPreference(getUsePlatformDependantPath());
		LxnetesPlugin.getDefault().setUseExportImagesPreference(getExportImages());
		LxnetesPlugin.getDefault().setExportRootfsDirPreference(getNFSROOTDir());
		LxnetesPlugin.getDefault().setTFTPDirPreference(getTFTPDir());
	}
}
