package com.pelviza.lxnetes.build.ui.wizards;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.internal.ui.LxPrjConfig;
import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;
import com.pelviza.lxnetes.internal.ui.preferences.AbstractNFSROOTTFTPPropertyPage;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Wizard page content for the NFSROOT/TFTP host settings
 * 
 */
public class NFSRootTFTPPageContent extends AbstractNFSROOTTFTPPropertyPage 
{
	private LxPrjConfig config;
	
	public NFSRootTFTPPageContent(IDialogPage container, LxPrjConfig config)
	{
		this.container = container;
		this.config = config;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createContents(Composite parent) 
	{
		// Embedded in a wizard page, so no Default/Apply buttons are shown.
		noDefaultAndApplyButton();
		
		// Set layout for this widget
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		parent.setLayoutData(data);
		Control control = super.createContents(parent);
		
		// Resolved from the platform chosen on the creation page before the values are loaded.
		updatePlatformDependantDir(config.getProjectPlatform());
		
		// Preference defaults must be set in the fields before loadPageValues, so that those are
		// the values loaded.
		initDefaults();
		super.loadPageValues();
		
		boolean isValid = checkState();
		setValid(isValid);

		LxnetesBuildPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent,
			"com.pelviza.lxnetes.build.nfsroot_tftp_wiz_page");
		
		return control;
	}
	
	/**
	 * Sets default values on the configuration widgets
	 */
	protected void initDefaults()
	{
		this.exportImages = LxnetesPlugin.getDefault().getUseExportImagesPreference();
		this.exportRootfs = LxnetesPlugin.getDefault().getUseExportRootfsPreference();
		
		this.usePlatformDependantPath = LxnetesPlugin.getDefault().getUsePlatformDependantPathPreference();
		this.NFSROOTDir = LxnetesPlugin.getDefault().getExportRootfsDirPreference();
		this.TFTPDir = LxnetesPlugin.getDefault().getTFTPDirPreference();
		
	}
	
	/**
	 * Initializes the saved values of this page
	 */
	protected void initSavedValues()
	{
		// The wizard keeps no saved state, so saved values are the same as the preference
		// defaults.
		initDefaults();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setVisible( boolean visible )
	{
		if( visible )
	    {
			// The platform may have changed on an earlier page since the last show, so refresh
			// before the page becomes visible.
			updatePlatformDependantDir(config.getProjectPlatform());
	    }
		
		super.setVisible(visible);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean checkState() 
	{
		boolean validation = super.checkState();
		if(validation)
		{
			// On success the prompt replaces any earlier error. On failure the messages set by
			// super are left as they are.
			setErrorMessage(null);
			setMessage("Select the NFSROOT/TFTP Configuration");
		}
		
		return validation;
	}
	
	/**
	 * Stores the nfs root values of the page widgets in the given
	 * descriptor.
	 * 
	 * @param desc The descriptor to populate with data.
	 */
	protected void persistNFSRootValues(LxProjectDescriptor desc)
	{
		// These keys are written to the descriptor as they stand, and changing them changes the
		// stored project values.
		desc.setProjectValue("export_rootfs", Boolean.toString(getExportRootfs()));
		desc.setProjectValue("use_platform_dependant_path", Boolean.toString(getUsePlatformDependantPath()));
		desc.setProjectValue("nfsroot_dir", getNFSROOTDirectory());
	}
	
	/**
	 * Stores the tftp values of the page widgets in the given
	 * descriptor.
	 * 
	 * @param desc The descriptor to populate with data.
	 */
	protected void persistTFTPValues(LxProjectDescriptor desc)
	{
		desc.setProjectValue("export_images_tftp", Boolean.toString(getExportImages()));
		desc.setProjectValue("tftp_dir", getTFTPDir());
	}
	
	/**
	 * Populates the given descriptor with the nfs root and tftp configuration
	 * of this page.
	 * 
	 * @param desc The descriptor to populate with the widgets data
	 */
	public void populateNFSRootTFTPValues(LxProjectDescriptor desc)
	{
		persistNFSRootValues(desc);
		persistTFTPValues(desc);
	}
		
	/**
	 * Returns true or false depending on the export rootfs setting.
	 * 
	 * @return true if rootfs must be exported to nfsroot, false otherwise
	 */		
	public boolean getUseExportRootfs()
	{
		return getExportRootfs();
	}	
	
	/**
	 * Returns true or false depending on the use platform dependant path setting.
	 * 
	 * @return true if the directory for NFSROOT must be generated based on its platform
	 */		
	public boolean getUsePlatformDependantDefaultPath()
	{
		return getUsePlatformDependantPath();
	}
	
	
	/**
	 * Returns the directory where the rootfs must be exported
	 * 
	 * @return The directory name for the chosen configuration
	 */		
	public String getNFSROOTDirectory()
	{
		String path;
		
		if( getUsePlatformDependantPath() )
			path = "/exports/nfsroot-" + config.getProjectPlatform();
		else
			path = getNFSROOTDir();

		return path;
	}
	
	/**
	 * Returns if the images must be exported to the tftp host or not
	 * 
	 * @return true if the images must be exported to tftp, false otherwise
	 */		
	public boolean getUseExportImages()
	{
		return getExportImages();
	}
	
	/**
	 * Returns the directory where the images must be exported in the tftp host
	 * 
	 * @return The directory name for the chosen configuration
	 */		
	public String getTFTPDirectory()
	{
		return getTFTPDir();
	}

}
