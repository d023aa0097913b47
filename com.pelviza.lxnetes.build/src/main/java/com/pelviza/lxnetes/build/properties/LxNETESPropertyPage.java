package com.pelviza.lxnetes.build.properties;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;
import com.pelviza.lxnetes.build.internal.ui.LxPrjConfig;
import com.pelviza.lxnetes.build.internal.ui.LxProjectComponentsPage;
import com.pelviza.lxnetes.build.nature.LxProjectDescriptor;
import com.pelviza.workbench.ui.preferences.AbstractWorkbenchProperties;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This class extends the <code>AbstractWorkbenchProperties</code> abstract
 * class and represents the logic for the Digi EL project property page
 * associated to a Digi EL project.
 */
public class LxNETESPropertyPage extends AbstractWorkbenchProperties {
	
	// Constants.
	protected final static String OS_NAME = "Digi EL";
	
	// Variables.
	private Text platformField;				/* Input field for the platform.					*/
	
	private String[] platformList = null;	/* Available platforms.								*/
	private String platform;				/* Current selected platform.						*/
	private String oldPlatform;				/* Initial platform.								*/
	private boolean oldKernelSelection;		/* Initial kernel selection.						*/
	private boolean oldKernelModulesSelection;/* Initial kernel modules selection.				*/
	private boolean oldRootfsSelection;		/* Initial RFS selection.							*/
	private boolean oldUbootSelection;		/* Initial UBoot selection.							*/
	private boolean oldApplicationSelection;/* Initial applications selection.					*/
	private boolean oldUseDefKernelImgName;	/* Flag for kernel use default image name value.	*/
	private boolean oldUseDefRootfsImgName;	/* Flag for RFS use default image name value.		*/
	private boolean oldUseDefUbootImgName;	/* Flag for UBoot use default image name value.		*/
	private String oldKernelImgName;		/* Kernel image name value.							*/
	private String oldRootfsImgName;		/* RFS image name value.							*/
	private String oldUbootImgName;			/* UBoot image name value.							*/
	
	// Flag for a pending configure operation when a value changes.
	private boolean change = false;
	
	private IResource resource;				/* Current resource.								*/
	private LxProjectDescriptor desc;		/* Current project properties descriptor.			*/

	// Project configuration dialog components.
	LxProjectComponentsPage componentPage;
	LxPrjConfig config;

	/**
	 * Builds the page in a fixed order. desc and config must exist before initSavedValues fills
	 * them. componentPage must wrap the filled config before loadPageValues refreshes it.
	 * checkState needs componentPage, so validity is set last.
	 */
	protected Control createContents(Composite parent) {
		// Create the main composite.
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd);
		composite.setLayout(new GridLayout(1, false));
		
		// Create platform section.
		Composite platformComp = new Composite(composite, SWT.NONE);
		platformComp.setLayout(new GridLayout(2, false));
		platformComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		createLabel(platformComp, "Platform:");
		platformField = createTextField(platformComp, 8404996);
		platformField.setEditable(false);
		platformField.setBackground(platformComp.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		//Get the available platform list.
		platformList = LxnetesBuildPlugin.getDefault().getPlatformCompleteNames();
		
		// Get the project descriptor.
		resource = (IResource)getElement();
		// The descriptor reads and writes the project's stored properties. It must be set before
		// initSavedValues, which reads every saved value from it.
		desc = new LxProjectDescriptor(resource.getProject());
		//Create the project configuration object.
		config = new LxPrjConfig();
		
		// Initialize saved values.
		initSavedValues();
		
		// Create and instantiate components
		componentPage = new LxProjectComponentsPage(config, this);
		componentPage.createControl(composite);

		// Finally apply the dialog font to the new generated composite.
		applyDialogFont(composite);

		// Update the page values.
		loadPageValues();
		// Verify if the page is valid.
		setValid(checkState());
		//Set docking help.
		LxnetesBuildPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(composite, "com.pelviza.lxnetes.build.digiel_prop_page");
		return composite;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Forwards visibility to the embedded components page. componentPage only exists after
		// createContents has run.
		componentPage.setVisible(visible);
	}
	
	/**
	 * Only the platform is reset to its default here. It becomes the short name of the first
	 * listed platform, or an empty string when no platform list is available; the component
	 * selections in config are left as they are.
	 */
	protected void initDefaults() {
		if(platformList != null && platformList.length > 0)
			// Default platform. The first one in the list.
			platform = LxnetesBuildPlugin.getDefault().getPlatformName(platformList[0]);
		else
			platform = new String("");
		config.setProjectPlatform(platform);
	}
	
	protected void initSavedValues() {
		// The old* fields are the baseline that performOk compares against to detect edits.
		// Boolean.parseBoolean yields false for a missing value or any text other than "true"
		// (ignoring case).
		platform = desc.getProjectValue("platform_name");
		oldPlatform = platform;
		oldKernelSelection = Boolean.parseBoolean(desc.getProjectValue("with_kernel"));
		oldKernelModulesSelection = Boolean.parseBoolean(desc.getProjectValue("with_kernel_modules"));
		oldRootfsSelection = Boolean.parseBoolean(desc.getProjectValue("with_rootfs"));
		oldUbootSelection = Boolean.parseBoolean(desc.getProjectValue("with_uboot"));
		oldApplicationSelection = Boolean.parseBoolean(desc.getProjectValue("with_apps"));
		oldUseDefKernelImgName = Boolean.parseBoolean(desc.getProjectValue("default_kernel_img_name"));
		oldUseDefRootfsImgName = Boolean.parseBoolean(desc.getProjectValue("default_rootfs_img_name"));
		oldUseDefUbootImgName = Boolean.parseBoolean(desc.getProjectValue("default_uboot_img_name"));
		oldKernelImgName = desc.getProjectValue("kernel_img_name");
		oldRootfsImgName = desc.getProjectValue("rootfs_img_name");
		oldUbootImgName = desc.getProjectValue("uboot_img_name");

		//Values for project configuration object.
		config.setProjectPlatform(platform);
		config.setKernelSelection(oldKernelSelection);
		config.setKernelModulesSelection(oldKernelModulesSelection);
		config.setRootfsSelection(oldRootfsSelection);
		config.setUBootSelection(oldUbootSelection);
		config.setApplicationsSelection(oldApplicationSelection);
		config.setKernelUseDefaultImgName(oldUseDefKernelImgName);
		config.setRootfsUseDefaultImgName(oldUseDefRootfsImgName);
		config.setUBootUseDefaultImgName(oldUseDefUbootImgName);
		config.setKernelImgName(oldKernelImgName);
		config.setRootfsImgName(oldRootfsImgName);
		config.setUBootImgName(oldUbootImgName);
	}

	protected void loadPageValues() {
		// platform holds the short name; the field shows the complete name derived from it.
		platformField.setText(LxnetesBuildPlugin.getDefault().getPlatformCompleteName(platform));
		//Loading component page values.
		componentPage.refresh();
	}

	/**
	 * Maps the displayed complete name back to the short name, which is what is stored and
	 * compared.
	 */
	private String getPlatform() {
		return LxnetesBuildPlugin.getDefault().getPlatformName(platformField.getText());
	}

	/**
	 * Checks run in priority order. A missing platform list is an error. An empty platform is only
	 * an information message. Component page problems come next. A null platform name passes the
	 * second check.
	 */
	public boolean checkState() {
		if(platformList == null || platformList.length < 1) {
			setErrorMessage("Verify the " + OS_NAME + " Environment path");
			setMessage(null);
			return false;
		}
		// Check that platform field is filled. If not, show a message.
		if (getPlatform() != null && getPlatform().length() < 1) {
			setErrorMessage(null);
			setMessage("Platform must be specified", IMessageProvider.INFORMATION);
			return false;
		}
		if(!componentPage.isValid()) {
			setErrorMessage(componentPage.getErrorMessage());
			setMessage(componentPage.getMessage());
			return false;
		}
		else {
			setErrorMessage(null);
			setMessage(OS_NAME + " Properties");
			return true;
		}
	}

	public boolean performOk() {
		// Check page validity and inform user if not valid.
		if (!isValid()) {
			// The dialog shows the error message if set, otherwise getMessage().
			String message = getErrorMessage() != null ? getErrorMessage() : getMessage();
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error", message);
			getContainer().updateButtons();
			return false;
		}

		// Store the changes.
		IRunnableWithProgress job = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				if(monitor == null)
					monitor = new NullProgressMonitor();

				// The six setters take 1+3+1+3+3+1 = 12 of the 14 units. The project refresh takes
				// 1 more only when configure runs.
				monitor.beginTask("Applying " + OS_NAME + " properties ...", 14);
				//Set platform value for each platform related property.
				setPlatformValue(new SubProgressMonitor(monitor, 1));
				//Setting kernel properties.
				setKernelValues(new SubProgressMonitor(monitor, 3));
				//Setting kernel modules properties.
				setKernelModulesValues(new SubProgressMonitor(monitor, 1));
				//Setting RFS properties.
				setRootfsValues(new SubProgressMonitor(monitor, 3));
				//Setting UBoot properties.
				setUBootValues(new SubProgressMonitor(monitor, 3));
				//Setting Applications properties.
				setApplicationValues(new SubProgressMonitor(monitor, 1));

				// change is set by any setter that wrote a differing value. Configure runs at most
				// once per OK, whatever the number of edits.
				if(change) {
					change = false;
					// call configure to apply the changes to the project.
					int erno = LxnetesBuildPlugin.configure(config.getRootfsSelection(), 
															config.getUBootSelection(), 
															config.getKernelSelection(),
															config.getKernelModulesSelection(),
															config.getApplicationsSelection(),
															getPlatform(), 
															Boolean.valueOf(desc.getProjectValue("export_rootfs")), 
															desc.getProjectValue("nfsroot_dir"), 
															Boolean.valueOf(desc.getProjectValue("export_images_tftp")), 
															desc.getProjectValue("tftp_dir"),
															desc.getProjectValue("rootfs_img_name"),
															desc.getProjectValue("uboot_img_name"),
															desc.getProjectValue("kernel_img_name"), null,				
															new File(resource.getProject().getLocation().toOSString()));
					// Refresh the project to show the changes.
					try {
						// Refreshes the workspace so files written by configure become visible. A
						// refresh failure is ignored, so the configure result below is still
						// reported.
						resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 1));
					} catch (CoreException e1) {
					}
					// A nonzero code gets a generic error dialog. The error and warning texts are
					// only consulted when configure returned 0, and both dialogs may appear.
					if(erno != 0)
						LxnetesBuildPlugin.errorDialog(getShell(), "An Internal error has occur please check error log", "Error while configuring Digi Embedded Linux project " + resource.getProject().getName() + ". Erno: " + erno, new Exception());
					else {
						String strWarnings = LxnetesBuildPlugin.getWarnings();
						String strErrors = LxnetesBuildPlugin.getErrors();
						if(strErrors != null) {
							MessageDialog.openError(getShell(), "Errors during " + OS_NAME + " project configuration", strErrors);
						}
						if(strWarnings != null) {
							MessageDialog.openWarning(getShell(), "Warnings during " + OS_NAME + " project configuration", strWarnings);
						}
					}
				}
				monitor.done();
			}
		};
		try {
			// Runs the job in the UI thread with the workspace root as scheduling rule, which
			// blocks other workspace changes while it runs.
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
	
	private void setPlatformValue(IProgressMonitor monitor)
	{
		// After a write the baseline is updated. A second OK with no further edits then writes
		// nothing for this value.
		if(!oldPlatform.equals(getPlatform())) {
			oldPlatform = getPlatform();
			desc.setProjectValue("platform_name", oldPlatform);
			change = true;
		}
		monitor.done();
	}
	
	/**
	 * Set properties relative to kernel configuration.
	 */
	private void setKernelValues(IProgressMonitor monitor)
	{
		// Saving kernel selection value.
		if(oldKernelSelection != config.getKernelSelection()) {
			// The two booleans differ here, so flipping the baseline equals copying the config
			// value.
			oldKernelSelection = !oldKernelSelection;
			desc.setProjectValue("with_kernel", Boolean.toString(oldKernelSelection));
			change = true;
		}
		
		// Saving kernel image name use default value.
		if(oldUseDefKernelImgName != config.getKernelUseDefaultImgName()) {
			oldUseDefKernelImgName = !oldUseDefKernelImgName;
			desc.setProjectValue("default_kernel_img_name", Boolean.toString(oldUseDefKernelImgName));
			change = true;
		}
		
		// Saving kernel image name value.
		if(!oldKernelImgName.equals(config.getKernelImgName())) {
			// The baseline takes the new name, so only later edits count as changes.
			oldKernelImgName = config.getKernelImgName();
			desc.setProjectValue("kernel_img_name", oldKernelImgName);
			change = true;
		}

		monitor.done();
	}

	/**
	 * Set properties relative to kernel modules configuration.
	 */
	private void setKernelModulesValues(IProgressMonitor monitor)
	{
		// Saving kernel modules selection value.
		if(oldKernelModulesSelection != config.getKernelModulesSelection()) {
			oldKernelModulesSelection = !oldKernelModulesSelection;
			desc.setProjectValue("with_kernel_modules", Boolean.toString(oldKernelModulesSelection));
			change = true;
		}
		monitor.done();
	}

	/**
	 * Set properties relative to RFS configuration.
	 */
	private void setRootfsValues(IProgressMonitor monitor)
	{
		// Saving rootfs selection value.
		if(oldRootfsSelection != config.getRootfsSelection()) {
			oldRootfsSelection = !oldRootfsSelection;
			desc.setProjectValue("with_rootfs", Boolean.toString(oldRootfsSelection));
			change = true;
		}
		
		// Saving Rootfs image name use default value.
		if(oldUseDefRootfsImgName != config.getRootfsUseDefaultImgName()) {
			oldUseDefRootfsImgName = !oldUseDefRootfsImgName;
			desc.setProjectValue("default_rootfs_img_name", Boolean.toString(oldUseDefRootfsImgName));
			change = true;
		}

		// Saving Rootfs image name value.
		if(!oldRootfsImgName.equals(config.getRootfsImgName())) {
			oldRootfsImgName = config.getRootfsImgName();
			desc.setProjectValue("rootfs_img_name", oldRootfsImgName);
			change = true;
		}

		monitor.done();
	}

	/**
	 * Set properties relative to UBoot configuration.
	 */
	private void setUBootValues(IProgressMonitor monitor)
	{
		// Saving UBoot selection value.
		if(oldUbootSelection != config.getUBootSelection()) {
			oldUbootSelection = !oldUbootSelection;
			desc.setProjectValue("with_uboot", Boolean.toString(oldUbootSelection));
			change = true;
		}
		
		// Saving UBoot image name use default value.
		if(oldUseDefUbootImgName != config.getUBootUseDefaultImgName()) {
			oldUseDefUbootImgName = !oldUseDefUbootImgName;
			desc.setProjectValue("default_uboot_img_name", Boolean.toString(oldUseDefUbootImgName));
			change = true;
		}
		
		// Saving UBoot image name value.
		if(!oldUbootImgName.equals(config.getUBootImgName())) {
			oldUbootImgName = config.getUBootImgName();
			desc.setProjectValue("uboot_img_name", oldUbootImgName);
			change = true;
		}
		
		monitor.done();
	}

	/**
	 * Set properties relative to applications configuration.
	 */
	private void setApplicationValues(IProgressMonitor monitor)
	{
		// Saving applications selection value.
		if(oldApplicationSelection != config.getApplicationsSelection()) {
			oldApplicationSelection = !oldApplicationSelection;
			desc.setProjectValue("with_apps", Boolean.toString(oldApplicationSelection));
			change = true;
		}
		monitor.done();
	}

	public IResource getResource() {
		return resource;
	}
}
