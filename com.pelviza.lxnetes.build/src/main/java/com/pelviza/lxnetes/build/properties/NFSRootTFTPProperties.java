package com.pelviza.lxnetes.build.properties;

import com.pelviza.lxnetes.LxnetesPlugin;
import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;
import com.pelviza.lxnetes.internal.ui.preferences.AbstractNFSROOTTFTPPropertyPage;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Project property page for the NFSROOT and TFTP export settings. Changed values are written to
 * the project descriptor, and configure is rerun.
 */
public class NFSRootTFTPProperties extends AbstractNFSROOTTFTPPropertyPage {
	
	private IResource resource;					/* Current resource.							*/
	private String oldNFSROOTDir;				/* Initial NFSROOT directory value.				*/
	private String oldTFTPDir;					/* Initial TFTP directory value.				*/
	private boolean oldExportImages;			/* Initial value for export images option.		*/
	private boolean oldUsePlatformDependantPath;/* Initial value for using platform dependant dir.*/
	private boolean oldExportRootfs;			/* Initial value for export rootfs option.		*/
	
	//	Flag for a pending configure operation when a value changes.
	private boolean change = false;
	
	private LxProjectDescriptor desc;			/* Current project properties descriptor.		*/

	/*
	 * (non-Javadoc)
	 * @see com.pelviza.lxnetes.internal.ui.preferences.AbstractNFSROOTTFTPPropertyPage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// The inherited container field is set to this page before the base page builds its
		// controls.
		container = this;
		resource = (IResource)getElement();
		// Assigned before super.createContents. initSavedValues and updateNFSROOT read desc and
		// may be called while the controls are created.
		desc = new LxProjectDescriptor(resource.getProject());
		
		//Set docking help.
		LxnetesBuildPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(parent, "com.pelviza.lxnetes.build.nfsroot_tftp_prop_page");

		Control control = super.createContents(parent);
		
		// Once the controls exist, derives the platform-dependent directory from the stored
		// platform.
		updatePlatformDependantDir(desc.getProjectValue("platform_name"));
		return control;
	}

	@Override
	protected void updateNFSROOT() {
		super.updateNFSROOT();
		// With both options on, the field is overwritten with a path derived from the stored
		// platform. For example, platform "abc" gives "/exports/nfsroot-abc".
		if(getExportRootfs() && getUsePlatformDependantPath())
			NFSROOTDirField.setText("/exports/nfsroot-" + desc.getProjectValue("platform_name"));
	}

	protected void initSavedValues() {
		// Boolean.valueOf(String) yields false for a missing value or any text other than "true"
		// (ignoring case).
		exportRootfs = Boolean.valueOf(desc.getProjectValue("export_rootfs"));
		usePlatformDependantPath = Boolean.valueOf(desc.getProjectValue("use_platform_dependant_path"));
		exportImages = Boolean.valueOf(desc.getProjectValue("export_images_tftp"));
		NFSROOTDir = desc.getProjectValue("nfsroot_dir");
		TFTPDir = desc.getProjectValue("tftp_dir");
		
		//Saving values
		oldExportImages = exportImages;
		oldUsePlatformDependantPath = usePlatformDependantPath;
		oldExportRootfs = exportRootfs;
		oldNFSROOTDir = NFSROOTDir;
		oldTFTPDir = TFTPDir;
	}

	/**
	 * Defaults come from the global plugin preferences, not the project. The old* baselines are
	 * left unchanged, so restoring defaults counts as an edit on OK.
	 */
	protected void initDefaults() {
		exportImages = LxnetesPlugin.getDefault().getUseExportImagesPreference();
		usePlatformDependantPath = LxnetesPlugin.getDefault().getUsePlatformDependantPathPreference();
		exportRootfs = LxnetesPlugin.getDefault().getUseExportRootfsPreference();
		NFSROOTDir = LxnetesPlugin.getDefault().getExportRootfsDirPreference();
		TFTPDir = LxnetesPlugin.getDefault().getTFTPDirPreference();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// The platform may have changed on another property page since creation. The derived
		// directory is recomputed from the stored value before showing.
		if(visible)
			updatePlatformDependantDir(desc.getProjectValue("platform_name"));
		super.setVisible(visible);
	}
	
	/**
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk() 
	 */
	public boolean performOk() {
		if (!isValid()) {
			String message = getErrorMessage() != null ? getErrorMessage() : getMessage();
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", message);
			getContainer().updateButtons();
			return false;
		}

		IRunnableWithProgress job = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				if(monitor == null)
					monitor = new NullProgressMonitor();

				// Reset on every OK, so configure only runs when this run wrote a differing value.
				change = false;
				// The five setters take 5 of the 8 units.
				monitor.beginTask("Applying NFSROOT/TFTP configuration settings ...", 8);
				//Set export rootfs value.
				setExportRootfsProperty(new SubProgressMonitor(monitor, 1));
				//Set use platform dependant default value.
				setUsePlatformDependantDefaultValue(new SubProgressMonitor(monitor, 1));
				//Set NFSROOT directory path.
				setNFSRootDirProperty(new SubProgressMonitor(monitor, 1));
				//Set export images value.
				setExportImagesProperty(new SubProgressMonitor(monitor, 1));
				//Set the TFTP directory value in the descriptor.
				setTFTPDirProperty(new SubProgressMonitor(monitor, 1));
				
				if(change) {
					// call configure to apply the changes to the project.
					int erno = LxnetesBuildPlugin.configure(Boolean.valueOf(desc.getProjectValue("with_rootfs")), 
															Boolean.valueOf(desc.getProjectValue("with_uboot")), 
															Boolean.valueOf(desc.getProjectValue("with_kernel")), 
															Boolean.valueOf(desc.getProjectValue("with_kernel_modules")),  
															Boolean.valueOf(desc.getProjectValue("with_apps")),  
															desc.getProjectValue("platform_name"), 
															getExportRootfs(), 
															getNFSROOTDir(), 
															getExportImages(), 
															getTFTPDir(),
															desc.getProjectValue("rootfs_img_name"),
															desc.getProjectValue("uboot_img_name"),
															desc.getProjectValue("kernel_img_name"), null,				
															new File(resource.getProject().getLocation().toOSString()));
					// A nonzero code gets a generic error dialog. The error and warning texts are
					// only consulted when configure returned 0.
					if(erno != 0)
						LxnetesBuildPlugin.errorDialog(getShell(), "An Internal error has occur please check error log", "Error while executing configure to change project platform. Erno: " + erno, new Exception());
					else {
						String strWarnings = LxnetesBuildPlugin.getWarnings();
						String strErrors = LxnetesBuildPlugin.getErrors();
						if(strErrors != null) {
							MessageDialog.openError(getShell(), "Errors during Digi EL project configuration", strErrors);
						}
						if(strWarnings != null) {
							MessageDialog.openWarning(getShell(), "Warnings during Digi EL project configuration", strWarnings);
						}
					}
				}
				monitor.done();
			}
		};
		try {
			PlatformUI.getWorkbench().getProgressService().runInUI(PlatformUI.getWorkbench().getProgressService(),
					job,
					LxnetesBuildPlugin.getWorkspace().getRoot());
		} catch (InvocationTargetException e) {
			Throwable targetException = e.getTargetException();
			LxnetesBuildPlugin.errorDialog(getShell(), "An Internal error has occur please check error log", targetException.toString(), targetException);
			return false;
		} catch (InterruptedException e) {
			return false;
		}

		return true;
	}

	/**
	 * Executes the required operations when export rootfs property value changes.
	 * @param monitor : Progress monitor.
	 */
	private void setExportRootfsProperty(IProgressMonitor monitor) {
		// Set the export rootfs value in the descriptor.
		if(oldExportRootfs != getExportRootfs()) {
			// The two booleans differ here, so flipping the baseline equals copying the page
			// value.
			oldExportRootfs = !oldExportRootfs;
			desc.setProjectValue("export_rootfs", Boolean.toString(oldExportRootfs));
			change = true;
		}
		monitor.done();
	}
	
	/**
	 * Executes the required operations when use platform dependant default value property value changes.
	 * @param monitor : Progress monitor.
	 */
	private void setUsePlatformDependantDefaultValue(IProgressMonitor monitor) {
		// Set the use platform dependant path value in the descriptor.
		if(oldUsePlatformDependantPath != getUsePlatformDependantPath()) {
			oldUsePlatformDependantPath = !oldUsePlatformDependantPath;
			desc.setProjectValue("use_platform_dependant_path", Boolean.toString(oldUsePlatformDependantPath));
			change = true;
		}
		monitor.done();
	}
	
	/**
	 * Executes the required operations when NFSROOT directory property value changes.
	 * @param monitor : Progress monitor.
	 */
	private void setNFSRootDirProperty(IProgressMonitor monitor) {
		//Saving NFSROOT directory value.
		String nfsRootDir;
		// When the platform-dependent option is on, the derived path is stored instead of the
		// field text.
		if(oldUsePlatformDependantPath)
			nfsRootDir = "/exports/nfsroot-" + desc.getProjectValue("platform_name");
		else
			nfsRootDir = getNFSROOTDir();
		//Set the NFSROOT directory value in the descriptor.
		if(!oldNFSROOTDir.equals(nfsRootDir)) {
			// The baseline takes the stored path, so a later OK with the same path writes nothing.
			oldNFSROOTDir = nfsRootDir;
			desc.setProjectValue("nfsroot_dir", oldNFSROOTDir);
			change = true;
		}
		monitor.done();
	}
	
	/**
	 * Executes the required operations when export images property value changes.
	 * @param monitor : Progress monitor.
	 */
	private void setExportImagesProperty(IProgressMonitor monitor) {
		// Set the export images value in the descriptor.
		if(oldExportImages != getExportImages()){
			oldExportImages = !oldExportImages;
			desc.setProjectValue("export_images_tftp", Boolean.toString(oldExportImages));
			change = true;
		}
		monitor.done();
	}
	
	/**
	 * Executes the required operations when TFTP directory property value changes.
	 * @param monitor : Progress monitor.
	 */
	private void setTFTPDirProperty(IProgressMonitor monitor) {
		//Set the TFTP directory value in the descriptor.
		if(!oldTFTPDir.equals(getTFTPDir())) {
			// The baseline takes the new directory, so only later edits count as changes.
			oldTFTPDir = getTFTPDir();
			desc.setProjectValue("tftp_dir", oldTFTPDir);
			change = true;
		}
		monitor.done();
	}
}
