package com.pelviza.lxnetes.build.internal.ui;

import com.pelviza.lxnetes.build.LxnetesBuildPlugin;

import java.util.HashMap;

/**
 * Implement the internal representation of a LXNetES project configuration. Manage
 * the options and attributes presented in multiple wizard pages that can be
 * shared across different instances.
 */
public class LxPrjConfig {
	
	protected static final String KERNEL_COMPONENT_NAME               = "Kernel";
	protected static final String KERNEL_MODULES_COMPONENT_NAME       = "Kernel Modules";
	protected static final String ROOTFS_COMPONENT_NAME               = "Root File System";
	protected static final String UBOOT_COMPONENT_NAME                = "U-Boot";
	protected static final String APPLICATIONS_COMPONENT_NAME         = "Applications";
	
	/**
	 * COMPONENT_NAMES leaves out Kernel Modules; ALL_COMPONENT_NAMES lists every component in the
	 * same order as ALL_COMPONENT_DESCRIPTION, so equal indexes match.
	 */
	protected static final String[] COMPONENT_NAMES = { KERNEL_COMPONENT_NAME, ROOTFS_COMPONENT_NAME, UBOOT_COMPONENT_NAME, APPLICATIONS_COMPONENT_NAME };
	protected static final String[] ALL_COMPONENT_NAMES = { KERNEL_COMPONENT_NAME, KERNEL_MODULES_COMPONENT_NAME, ROOTFS_COMPONENT_NAME, UBOOT_COMPONENT_NAME, APPLICATIONS_COMPONENT_NAME };
	
	protected static final String KERNEL_COMPONENT_DESCRIPTION        = "Include the Linux Kernel in this project. This will allow you to modify the kernel settings and to build a new kernel image accord to that configuration.\n";
	protected static final String KERNEL_MODULES_COMPONENT_DESCRIPTION = "Include Kernel Modules in this project. This allow you to create custom kernel modules to extend the functionality of the Linux Kernel.\n";
	protected static final String ROOTFS_COMPONENT_DESCRIPTION        = "Include the Root File System in this project. This will allow you to create, configure and build new rootfs images.\n";
	protected static final String UBOOT_COMPONENT_DESCRIPTION         = "Include the U-Boot in this project. This will allow you to create, configure and build a new boot loader.\n";
	protected static final String APPLICATIONS_COMPONENT_DESCRIPTION  = "Include Application templates. This will allow you to create new applications inside your project by selecting the \"Configure Applications\" option of the Project Explorer context menu.\n";
	
	protected static final String[] COMPONENT_DESCRIPTION = { KERNEL_COMPONENT_DESCRIPTION, 
		ROOTFS_COMPONENT_DESCRIPTION, UBOOT_COMPONENT_DESCRIPTION, APPLICATIONS_COMPONENT_DESCRIPTION };
	
	protected static final String[] ALL_COMPONENT_DESCRIPTION = new String[] { KERNEL_COMPONENT_DESCRIPTION, 
		KERNEL_MODULES_COMPONENT_DESCRIPTION, ROOTFS_COMPONENT_DESCRIPTION,
		UBOOT_COMPONENT_DESCRIPTION, APPLICATIONS_COMPONENT_DESCRIPTION };
	
	BasicElement kernelElement;
	BasicElement rootfsElement;
	BasicElement ubootElement;
	LxPrjElement applicationsElement;
	LxPrjElement kernelModulesElement;

	boolean useTFTP;
	boolean useNFS;
	String TFTPDir;
	String NFSDir;
	String mountPoint;
	String platform;
	
	/**
	 * Maps each element's name to the element. After construction it always holds all five
	 * components.
	 */
	protected HashMap<String, LxPrjElement> componentList = new HashMap<String, LxPrjElement>();
	
	/**
	 * Create a new instance of the LxPrjConfig class.
	 */
	public LxPrjConfig() {
		// The elements must exist before initDefaults, because reset dereferences every one of
		// them.
		kernelElement = new BasicElement(KERNEL_COMPONENT_NAME, KERNEL_COMPONENT_DESCRIPTION);
		rootfsElement = new BasicElement(ROOTFS_COMPONENT_NAME, ROOTFS_COMPONENT_DESCRIPTION);
		ubootElement  = new BasicElement(UBOOT_COMPONENT_NAME,  UBOOT_COMPONENT_DESCRIPTION);
		kernelModulesElement = new LxPrjElement(KERNEL_MODULES_COMPONENT_NAME, KERNEL_MODULES_COMPONENT_DESCRIPTION);
		applicationsElement = new LxPrjElement(APPLICATIONS_COMPONENT_NAME, APPLICATIONS_COMPONENT_DESCRIPTION);
		initDefaults();
	}
	
	/**
	 * Reset the project options to default values.
	 * 
	 * @param kernelSelection True to include Kernel in this project, false otherwise.
	 * @param kernelModulesSelection True to include Kernel Modules within this project, false otherwise
	 * @param rootfsSelection True to include Root File System within this project, false otherwise
	 * @param ubootSelection True to include U-Boot within this project, false otherwise
	 * @param appSelection True to include Applications within this project, false otherwise.
	 * @param platform The platform build for this project
	 */
	public void reset(boolean kernelSelection, boolean kernelModulesSelection, boolean rootfsSelection, boolean ubootSelection, boolean appSelection, String platform) {
		kernelElement.setSelection(kernelSelection);
		// Kernel Modules can only be selected together with the Kernel, the same rule setSelection
		// applies.
		kernelModulesElement.setSelection(kernelSelection & kernelModulesSelection);
		rootfsElement.setSelection(rootfsSelection);
		ubootElement.setSelection(ubootSelection);
		applicationsElement.setSelection(appSelection);
		kernelElement.setImageName(getDefaultKernelImgName());
		rootfsElement.setImageName(getDefaultRootfsImgName());
		ubootElement.setImageName(getDefaultUBootImgName());

		// Entries are keyed by element name, so repeated resets overwrite the same five keys and
		// never add duplicates.
		componentList.put(kernelElement.getName(), kernelElement);
		componentList.put(kernelModulesElement.getName(), kernelModulesElement);		
		componentList.put(rootfsElement.getName(), rootfsElement);
		componentList.put(ubootElement.getName(), ubootElement);
		componentList.put(applicationsElement.getName(), applicationsElement);


		// The network options are cleared here; the longer reset overloads set them only after
		// this call returns, so their values win.
		this.platform = platform;
		this.useNFS = false;
		this.NFSDir = null;
		this.mountPoint = null;
		this.useTFTP = false;
		this.TFTPDir = null;
	}
	
	/**
	 * Reset the project options to default values.
	 * 
	 * @param kernelSelection True to include Kernel in this project, false otherwise.
	 * @param kernelModulesSelection True to include Kernel Modules within this project, false otherwise
	 * @param rootfsSelection True to include Root File System within this project, false otherwise
	 * @param ubootSelection True to include U-Boot within this project, false otherwise
	 * @param appSelection True to include Applications within this project, false otherwise.
	 * @param useNFS True to use/export NFS for this project, false otherwise
	 * @param NFSDir The exported directory
	 * @param mountPoint The mount point where the NFS will be export
	 * @param useTFTP True to use TFTP for this project, false otherwise
	 * @param TFTPDir The TFTP directory where files will be exported.
	 * @param platform The platform build for this project
	 */
	public void reset(boolean kernelSelection, boolean kernelModulesSelection, boolean rootfsSelection, boolean ubootSelection, boolean appSelection, boolean useNFS, String NFSDir, String mountPoint, boolean useTFTP, String TFTPDir, String platform) {
		this.reset(kernelSelection, kernelModulesSelection, rootfsSelection, ubootSelection, appSelection, platform);
		this.useNFS = useNFS;
		this.NFSDir = NFSDir;
		this.mountPoint = mountPoint;
		this.useTFTP = useTFTP;
		this.TFTPDir = TFTPDir;
	}
	
	/**
	 * Reset the project options to default values.
	 * 
	 * @param kernelSelection True to include Kernel in this project, false otherwise.
	 * @param kernelModulesSelection True to include Kernel Modules within this project, false otherwise
	 * @param rootfsSelection True to include Root File System within this project, false otherwise
	 * @param ubootSelection True to include U-Boot within this project, false otherwise
	 * @param appSelection True to include Applications within this project, false otherwise.
	 * @param useNFS True to use/export NFS for this project, false otherwise
	 * @param NFSDir The exported directory
	 * @param mountPoint The mount point where the NFS will be export
	 * @param useTFTP True to use TFTP for this project, false otherwise
	 * @param TFTPDir The TFTP directory where files will be exported.
	 * @param kernelImgName The name of the built kernel image
	 * @param rootfsImgName The name of the built root file system image
	 * @param ubootImgName The name of the built bootloader image
	 * @param platform The platform build for this project
	 */
	public void reset(boolean kernelSelection, boolean kernelModulesSelection, boolean rootfsSelection, boolean ubootSelection, boolean appSelection, boolean useNFS, String NFSDir, String mountPoint, boolean useTFTP, String TFTPDir, String kernelImgName, String rootfsImgName, String ubootImgName, String platform) {
		// This call sets the image names to their defaults first. They are overwritten right
		// after, so the caller's names are the ones kept.
		this.reset(kernelSelection, kernelModulesSelection, rootfsSelection, ubootSelection, appSelection, useNFS, NFSDir, mountPoint, useTFTP, TFTPDir, platform);
		kernelElement.setImageName(kernelImgName);
		rootfsElement.setImageName(rootfsImgName);
		ubootElement.setImageName(ubootImgName);
	}
	
	/**
	 * Returns the default kernel image name
	 * 
	 * @return The default kernel image name
	 */
	private String getDefaultKernelImgName() {
		return "";
	}
	
	/**
	 * Returns the default root file system image name
	 * 
	 * @return The default root file system image name
	 */
	private String getDefaultRootfsImgName() {
		return "";
	}
	
	/**
	 * Returns the default bootloader image name
	 * 
	 * @return The default bootloader image name
	 */
	private String getDefaultUBootImgName() {
		return "";
	}
	
	/**
	 * Reset the project options to default values.
	 */
	public void initDefaults() {
		reset(false, false, false, false, false, "");
	}
	
	/**
	 * Order follows HashMap iteration and is not the display order of getComponentNames.
	 */
	protected LxPrjElement[] getElements() {      
        if ( ( componentList != null ) && ( componentList.size() > 0 ) ) 
            return componentList.values().toArray( new LxPrjElement [componentList.size()] );
        
        return new LxPrjElement[0];
    }
	
	/**
	 * Retrieves the number of compatible elements with the current platform
	 * 
	 * @return The number of compatible elements within the current platform
	 */
	private int numberOfElements() {
		// This count must equal the number of slots getComponentNames and getComponentDescriptions
		// fill, since it sizes their arrays; each platform check here has a matching assignment
		// there, in the same order.
		int count = 0;
		
		// With no platform set the count is 0, so both callers return an empty array without
		// querying the plugin.
		if ( ( platform == null ) || ( platform.length() == 0 ) ) 
            return count;
		
		if( LxnetesBuildPlugin.getDefault().isKernelPlatform(platform) ) {
			count++;
			// Kernel Modules is offered only on a kernel platform and only while the Kernel is
			// selected. For example, a platform that passes the kernel, rootfs and valid checks
			// but not the U-Boot check, with the Kernel selected, gives 1 + 1 + 1 + 0 + 1 = 4.
			if ( kernelElement.getSelection() )
				count++;
		}
		
		if( LxnetesBuildPlugin.getDefault().isRootfsPlatform(platform) ) {
			count++;
		}

		if( LxnetesBuildPlugin.getDefault().isUBootPlatform(platform) ) {
			count++;
		}

		if( LxnetesBuildPlugin.getDefault().isValidPlatform(platform) ) {
			count++;
		}

		return count;
	}
	
	/**
	 * Get the compatible name components of the project.
	 * 
	 * @return names The names of all components compatible with the platform
	 */
	public String[] getComponentNames() {
		int length = numberOfElements();
		String[] componentNames = new String[length];

		if (length==0) 
			return componentNames;
		
		// Slots are filled in a fixed order: Kernel, Kernel Modules, Root File System, U-Boot,
		// Applications. For the four-slot example in numberOfElements the result is Kernel, Kernel
		// Modules, Root File System, Applications.
		int count = 0;
		if( LxnetesBuildPlugin.getDefault().isKernelPlatform(platform)) {
			componentNames[count] = KERNEL_COMPONENT_NAME;
			count++;
			if ( kernelElement.getSelection() ) {
				componentNames[count] = KERNEL_MODULES_COMPONENT_NAME;
				count++;
			}
		}
		
		if( LxnetesBuildPlugin.getDefault().isRootfsPlatform(platform) ) {
			componentNames[count] = ROOTFS_COMPONENT_NAME;
			count++;
		}

		if( LxnetesBuildPlugin.getDefault().isUBootPlatform(platform)) {
			componentNames[count] = UBOOT_COMPONENT_NAME;
			count++;
		}

		if( LxnetesBuildPlugin.getDefault().isValidPlatform(platform)) {
			componentNames[count] = APPLICATIONS_COMPONENT_NAME;
		}

		return componentNames;
	}
	
	/**
	 * Get the compatible description of the components for the project
	 * 
	 * @return descriptions The descriptions of each compatible component
	 */
	public String[] getComponentDescriptions() {
		int length = numberOfElements();
		String[] componentDesc = new String[length];

		if (componentDesc.length==0)
			return componentDesc;
		
		// Descriptions are filled in the same order as getComponentNames, so index i of both
		// arrays refers to the same component.
		int count = 0;
		if( LxnetesBuildPlugin.getDefault().isKernelPlatform( platform ) ) {
			componentDesc[count] = KERNEL_COMPONENT_DESCRIPTION;
			count++;
			if ( kernelElement.getSelection() ) {
				componentDesc[count] = KERNEL_MODULES_COMPONENT_DESCRIPTION;
				count++;
			}
		}
		
		if( LxnetesBuildPlugin.getDefault().isRootfsPlatform( platform ) ) {
			componentDesc[count] = ROOTFS_COMPONENT_DESCRIPTION;
			count++;
		}

		if( LxnetesBuildPlugin.getDefault().isUBootPlatform( platform ) ) {
			componentDesc[count] = UBOOT_COMPONENT_DESCRIPTION;
			count++;
		}

		if( LxnetesBuildPlugin.getDefault().isValidPlatform( platform ) ) {
			componentDesc[count] = APPLICATIONS_COMPONENT_DESCRIPTION;
		}

		return componentDesc;
	}
	
	/**
	 * Set the selection of an element. The Kernel Modules element can only be
	 * selected when the Kernel element is selected.
	 * 
	 * @param name The name of the element.
	 * @param value The selection value.
	 */
	public void setSelection(String name, boolean value) {
		// Only the Kernel Modules value is clamped. Deselecting the Kernel later leaves a Kernel
		// Modules selection unchanged.
		if ( name.equals( KERNEL_MODULES_COMPONENT_NAME ) )
			value = value & kernelElement.getSelection();
		// The name must be one of ALL_COMPONENT_NAMES. For any other name get returns null and
		// this line throws NullPointerException.
		componentList.get(name).setSelection(value);
	}
	
	/**
	 * Set the UseDafultImgName element. If the named component doesnt exists, then
	 * does nothing.
	 * 
	 * @param name The name of the element.
	 * @param value The UseDefaultImgName value.
	 */
	public void setUseDefaultImgName(String name, boolean value) {
		LxPrjElement element;
		
		element = componentList.get(name);
		
		// Kernel Modules and Applications are plain LxPrjElement instances, so for them, and for
		// unknown names, this does nothing.
		if(element instanceof BasicElement)
			((BasicElement) element).setUseDefaultImgName(value);
	}
	
	/**
	 * Set the name of the image file
	 * 
	 * @param name The name of the element
	 * @param imgName The image file name
	 */
	public void setImgName(String name, String imgName) {
		LxPrjElement element;
		
		element = componentList.get(name);
		
		if(element instanceof BasicElement)
			((BasicElement) element).setImageName(imgName);
	}
	
	/**
	 * Gets the selection of an element by the name.
	 * 
	 * @param name The name of the element
	 * 
	 * @return The selection of the specified element
	 */
	public boolean getSelection(String name) {
		// Same rule as setSelection: an unknown name throws NullPointerException instead of
		// returning false.
		return componentList.get(name).getSelection();
	}

	/**
	 * Gets the UseDefaultImgName element of an element. If the element is not found,
	 * then returns a false value.
	 * 
	 * @param name The name of the element.
	 * 
	 * @return The UseDefaultImgName element value.
	 */
	public boolean getUseDefaultImgName(String name) {
		LxPrjElement element;
		
		element = componentList.get(name);
				
		// instanceof is false for null, so unknown names and non-image components both fall
		// through to false.
		if(element instanceof BasicElement)
			return ((BasicElement) element).getUseDefaultImgName();
		return false;
	}

	/**
	 * Gets the Image Name option of an element. If the element is not found, returns 
	 * null.
	 * 
	 * @param name The name of the element
	 * 
	 * @return The Image Name option of this element
	 */
	public String getImgName(String name) {
		LxPrjElement element;
		
		element = componentList.get(name);
		
		if(element instanceof BasicElement)
			return ((BasicElement) element).getImgName();
		return null;
	}
	
	/**
	 * Gets the selection value of the Kernel element.
	 * 
	 * @return The selection value of this element.
	 */
	public boolean getKernelSelection() {
		// A stored selection counts only while the current platform supports the kernel, so
		// changing the platform can turn this false without changing the element.
		if ( getSelection(KERNEL_COMPONENT_NAME) && 
				LxnetesBuildPlugin.getDefault().isKernelPlatform( platform ) )
				return true;
		return false;
	}
	
	/**
	 * Gets the selection value of the Kernel Modules element.
	 * 
	 * @return The selection value of this element.
	 */
	public boolean getKernelModulesSelection() {
		if ( getSelection(KERNEL_MODULES_COMPONENT_NAME) && 
				LxnetesBuildPlugin.getDefault().isKernelPlatform( platform ) )
				return true;
		return false;
	}
	
	/**
	 * Gets the selection value of the Root File System element.
	 * 
	 * @return The selection value of this element.
	 */
	public boolean getRootfsSelection() {
		if ( getSelection(ROOTFS_COMPONENT_NAME) && 
				LxnetesBuildPlugin.getDefault().isRootfsPlatform( platform ) )
				return true;
		return false;
	}
	
	/**
	 * Gets the selection value of the U-Boot element.
	 * 
	 * @return The selection value of this element.
	 */
	public boolean getUBootSelection() {
		if ( getSelection(UBOOT_COMPONENT_NAME) && 
				LxnetesBuildPlugin.getDefault().isUBootPlatform( platform ) )
				return true;
		return false;
	}
	
	/**
	 * Gets the selection value of the Applications element.
	 * 
	 * @return The selection value of this element.
	 */
	public boolean getApplicationsSelection() {
		// Unlike the other component getters, this one does not check the platform.
		return getSelection(APPLICATIONS_COMPONENT_NAME);
	}
	
	/**
	 * Gets the UseDefaultImgName value of the Kernel element.
	 * 
	 * @return The UseDefaultImg value of this element.
	 */
	public boolean getKernelUseDefaultImgName() {
		return getUseDefaultImgName(KERNEL_COMPONENT_NAME);
	}
	
	/**
	 * Gets the UseDefaultImgName value of the Root File System element.
	 * 
	 * @return The UseDefaultImgName value of this element.
	 */
	public boolean getRootfsUseDefaultImgName() {
		return getUseDefaultImgName(ROOTFS_COMPONENT_NAME);
	}
	
	/**
	 * Gets the UseDefaultImgName value of the U-Boot element.
	 * 
	 * @return The UseDefaultImgName value of this element.
	 */
	public boolean getUBootUseDefaultImgName() {
		return getUseDefaultImgName(UBOOT_COMPONENT_NAME);
	}
	
	/**
	 * Gets the value of the Image Name option for the Kernel element.
	 * 
	 * @return The value of the Image Name option of this element.
	 */
	public String getKernelImgName() {
		// While the default-name flag is set, the stored image name is ignored, even if one was
		// set.
		if( getKernelUseDefaultImgName() )
			return getDefaultKernelImgName();
		return getImgName(KERNEL_COMPONENT_NAME);
	}
	
	/**
	 * Gets the value of the Image Name option for the root file system element.
	 * 
	 * @return The value of the Image Name option of this element.
	 */
	public String getRootfsImgName() {
		if( getRootfsUseDefaultImgName() )
			return getDefaultRootfsImgName();
		return getImgName(ROOTFS_COMPONENT_NAME);
	}
	
	/**
	 * Gets the value of the Image Name option for the U-Boot element.
	 * 
	 * @return The value of the Image Name option of this element.
	 */
	public String getUBootImgName() {
		if( getUBootUseDefaultImgName() )
			return getDefaultUBootImgName();
		return getImgName(UBOOT_COMPONENT_NAME);
	}

	/**
	 * Sets the value of the selection for the Kernel element.
	 * 
	 * @param selection The selection value to set.
	 */
	public void setKernelSelection(boolean selection) {
		setSelection(KERNEL_COMPONENT_NAME, selection);
	}
	
	/**
	 * Sets the value of the selection for the Kernel Modules element.
	 * 
	 * @param selection The selection value to set.
	 */
	public void setKernelModulesSelection(boolean selection) {
		setSelection(KERNEL_MODULES_COMPONENT_NAME, selection);
	}
	
	/**
	 * Sets the value of the selection for the Root File System element.
	 * 
	 * @param selection The selection value to set.
	 */
	public void setRootfsSelection(boolean selection) {
		setSelection(ROOTFS_COMPONENT_NAME, selection);
	}
	
	/**
	 * Sets the value of the selection for the U-Boot element.
	 * 
	 * @param selection The selection value to set.
	 */
	public void setUBootSelection(boolean selection) {
		setSelection(UBOOT_COMPONENT_NAME, selection);
	}
	
	/**
	 * Sets the value of the selection for the Applications element.
	 * 
	 * @param selection The selection value to set.
	 */
	public void setApplicationsSelection(boolean selection) {
		setSelection(APPLICATIONS_COMPONENT_NAME, selection);
	}
	
	/**
	 * Sets the value of the UseDefaultImgName Kernel element.
	 * 
	 * @param selection The UseDefaultImgName value to set
	 */
	public void setKernelUseDefaultImgName(boolean selection) {
		setUseDefaultImgName(KERNEL_COMPONENT_NAME, selection);
	}
	
	/**
	 * Sets the value of the UseDefaultImg Root File System element.
	 * 
	 * @param selection The UseDefaultImgName value to set
	 */
	public void setRootfsUseDefaultImgName(boolean selection) {
		setUseDefaultImgName(ROOTFS_COMPONENT_NAME, selection);
	}
	
	/**
	 * Sets the value of the UseDefaultImgName U-Boot element.
	 * 
	 * @param selection The UseDefaultImg value to set
	 */
	public void setUBootUseDefaultImgName(boolean selection) {
		setUseDefaultImgName(UBOOT_COMPONENT_NAME, selection);
	}
	
	/**
	 * Sets the image name for the Kernel
	 * 
	 * @param name The name of the image
	 */
	public void setKernelImgName(String name) {
		setImgName(KERNEL_COMPONENT_NAME, name);
	}
	
	/**
	 * Sets the image name for the Root File System
	 * 
	 * @param name The name of the image
	 */
	public void setRootfsImgName(String name) {
		setImgName(ROOTFS_COMPONENT_NAME, name);
	}
	
	/**
	 * Sets the image name for the Boot Loader
	 * 
	 * @param name The name of the image
	 */
	public void setUBootImgName(String name) {
		setImgName(UBOOT_COMPONENT_NAME, name);
	}
	
	/**
	 * Gets the platform for the current project
	 * 
	 * @return The platform of the project
	 */
	public String getProjectPlatform() {
		return platform;
	}
	
	/**
	 * Tells if the NFS options for the project are used
	 * 
	 * @return true if the NFS option is used, false otherwise
	 */
	public boolean useNFS() {
		return useNFS;
	}

	/**
	 * Tells if the TFTP options for the project are used
	 * 
	 * @return true if the TFTP option is used, false otherwise
	 */
	public boolean useTFTP() {
		return useTFTP;
	}
	
	/**
	 * Gets the NFS exported directory
	 * 
	 * @return the path of the NFS exported directory
	 */
	public String getNFSDir() {
		return NFSDir;
	}
	
	/**
	 * Gets the TFTP exported directory
	 * 
	 * @return the path of the TFTP exported directory
	 */
	public String getTFTPDir() {
		return TFTPDir;
	}
	
	/**
	 * Gets the NFS mountpoint
	 * 
	 * @return the path of the NFS mountpoint
	 */
	public String getMountPoint() {
		return mountPoint;
	}
	
	/**
	 * Sets the platform on which the project is built
	 * 
	 * @param platform The name of the platform
	 */
	public void setProjectPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Sets the flag that tells if the NFS option should be used in the project
	 * 
	 * @param useNFS true to use NFS, false otherwise
	 */
	public void setUseNFS(boolean useNFS) {
		this.useNFS = useNFS;
	}

	/**
	 * Sets the flag that tells if the TFTP option should be used in the project
	 * 
	 * @param useTFTP true to use TFTP, false otherwise
	 */
	public void setUseTFTP(boolean useTFTP) {
		this.useTFTP = useTFTP;
	}

	/**
	 * Sets the path for the NFS exported directory
	 * 
	 * @param NFSDir The path of the NFS exported directory
	 */
	public void setNFSDir(String NFSDir) {
		this.NFSDir = NFSDir;
	}

	/**
	 * Sets the path for the mount point of the NFS in the project
	 * 
	 * @param mountPoint The path of the mountpoint
	 */
	public void setMountPoint(String mountPoint) {
		this.mountPoint = mountPoint;
	}

	/**
	 * Sets the path for the TFTP exported directory
	 * 
	 * @param TFTPDir The path of the TFTP exported directory
	 */
	public void setTFTPDir(String TFTPDir) {
		this.TFTPDir = TFTPDir;
	}
	
	/**
	 * Class to encapsulate a project configuration option
	 */
	private class Option {
		static final int STRING  = 2;
		static final int INT     = 4;
		static final int BOOLEAN = 8;
		
		static final String TRUE = "true";
		static final String FALSE = "false";
		
		String name;
		int type;
		String value;
		
		Option() {
			this("", STRING, "");
		}
		
		Option(String name, int type, String value) {
			this.name = name;
			this.value = value;
			if(type == Option.BOOLEAN) {
				// The check is case-sensitive: any value other than exactly "true" or "false",
				// including "TRUE", is stored as "false". A null value with BOOLEAN type throws
				// NullPointerException.
				if(!value.equals(Option.TRUE) && !value.equals(Option.FALSE))
					this.value = Option.FALSE;
			}
			this.type = type;
		}
		
		Option(String name, boolean value) {
			// Boolean.toString yields only "true" or "false", so this constructor never hits the
			// fallback above.
			this(name, BOOLEAN, Boolean.toString(value));
		}
		
		String getName() {
			return name;
		}
		
		int getType() {
			return type;
		}
		
		String getValue() {
			return value;
		}
		
		boolean getBooleanValue() {
			// Options of any other type read as false, whatever their text.
			if(type==Option.BOOLEAN)
				return Boolean.parseBoolean(value);
			else
				return false;
		}
		
		int getIntValue() {
			// -1 stands for both "not an INT option" and "unparsable", so a stored "-1" cannot be
			// told apart from those cases.
			if(type == Option.INT){
				try {
					return Integer.parseInt(value);
				} catch (NumberFormatException e) {
					return -1;
				}
			}
			else
				return -1;
		}

		void setName(String name) {
			this.name = name;
		}
		
		void setType(int type) {
			int t;
			
			// Unknown type codes fall back to STRING. The current value is not revalidated against
			// the new type.
			switch (type) {
			case Option.INT:
				t = Option.INT;
				break;
			case Option.BOOLEAN:
				t = Option.BOOLEAN;
				break;
			case Option.STRING:
				t = Option.STRING;
				break;
			default:
				t = Option.STRING;
			}
			
			this.type = t;
		}
		
		void setValue(String value) {
			switch (this.type) {
			case INT:
				// An INT option never keeps text that Integer.parseInt rejects; such input is
				// replaced by an empty value.
				try {
					Integer.parseInt(value);
					this.value = value;
				} catch (NumberFormatException e) {
					this.value = "";
				}
				break;
			case BOOLEAN:
				// Same case-sensitive rule as the constructor: only the exact text "true" stays
				// true.
				this.value = (value.equals(Option.TRUE)?Option.TRUE:Option.FALSE);
				break;
			case STRING:
			default:
				this.value = value;
			}
		}
		
		void setValue(boolean value) {
			// Only BOOLEAN options change. With no break the BOOLEAN case falls into an empty
			// default, which does nothing.
			switch (this.type) {
			case BOOLEAN:
				this.value = Boolean.toString(value);
			default:
				
			}
		}
		
		void setValue(int value) {
			switch (this.type) {
			// STRING and INT options store the decimal text, so 42 becomes "42"; BOOLEAN options
			// are left unchanged.
			case STRING:
			case INT:
				this.value = value+"";
			default:
				
			}
		}
	}
	
	/**
	 * Class to represent a Project component with a name, description, selection 
	 * and a list of configuration options.
	 */
	private class LxPrjElement {
		protected String name;
		protected String description;
		protected boolean selection;
		protected HashMap<String, Option> options = null;
		
		/**
		 * Create a default element
		 */
		protected LxPrjElement() {
			this("", "", false);
		}
		
		/**
		 * Create an element with a name and a description.
		 * 
		 * @param name The name of the element.
		 * @param description The description of the element.
		 */
		protected LxPrjElement(String name, String description) {
			this(name, description, false);
		}
		
		/**
		 * Create an element with a name, description and selection.
		 * 
		 * @param name The name of the element
		 * @param description The description of the element
		 * @param selection The selection if this element is included in the 
		 * project
		 */
		protected LxPrjElement(String name, String description, boolean selection) {
			// Field initializers have already run, so options is still null here and reset creates
			// the map.
			reset(name, description, selection);
		}
		
		/**
		 * Reset the name, selection and options of the component.
		 * 
		 * @param name The name of the element
		 * @param description description of the element
		 * @param selection The selection if this element is included in the
		 * project
		 */
		protected void reset(String name, String description, boolean selection) {
			this.name = name;
			this.description = description;
			this.selection = selection;
			
			// Calling this again on a BasicElement removes its image options. setUseDefaultImgName
			// and setImageName recreate them, but the getters would then throw
			// NullPointerException.
			if( options != null ) 
				options.clear();
			else 
				options = new HashMap<String, Option>();
		}
		
		/**
		 * Gets the name name of this element.
		 * 
		 * @return The name of this element
		 */
		String getName() {
			return name;
		}
		
		/**
		 * Gets the description of this element.
		 * 
		 * @return The description of this element
		 */
		String getDescription() {
			return description;
		}
		
		/**
		 * Gets the selection of this element. True if this element is selected, 
		 * false otherwise.
		 * 
		 * @return The selection of this element
		 */
		boolean getSelection() {
			return selection;
		}
		
		/**
		 * Returns the value of the Option given a particular options name. If
		 * the option is not found, returns null.
		 * 
		 * @param name The name of the option
		 * @return The Option found of null if its not found.
		 */
		Option getOption(String name) {
			// Returns null when no option has this name.
			return options.get(name);
		}
		
		/**
		 * Returns all the options of this element
		 * 
		 * @return The options of this element.
		 */
		Option[] getAllOptions() {
			if(( options != null ) && (options.size() > 0))
				return options.values().toArray(new Option[options.size()]);
			return new Option[0];
		}
		
		/**
		 * Sets the name of this element
		 * 
		 * @param name The name of this element
		 */
		void setName(String name) {
			this.name = name;
		}
		
		/**
		 * Sets the description of this element
		 * 
		 * @param description The description of this element
		 */
		void setDescription(String description) {
			this.description = description;
		}
		
		/**
		 * Set the selection flag of this element.
		 * 
		 * @param selection The selection flag of this element
		 */
		void setSelection(boolean selection) {
			this.selection = selection;
		}
		
		/**
		 * Sets a new option for this element or replace the current value if the
		 * option already exists.
		 * 
		 * @param option the new option of this element.
		 */
		void setOption(Option option) {
			// An option with the same name is replaced, not kept alongside.
			options.put(option.getName(), option);
		}
		
		/**
		 * Sets the value of an option given its name and the new value to set.
		 * If the name is not found, returns false.
		 * 
		 * @param name The name of the option to change the value.
		 * @param value The new value of the option
		 * 
		 * @return true if the option was found and set, false otherwise.
		 */
		boolean setOption(String name, String value) {
			Option option = getOption(name);
			// A missing option is not created here; callers that need it must add an Option
			// themselves.
			if( option == null ) 
				return false;
			option.setValue(value);
			return true;
		}
	}
	
	/**
	 * Class to represent an element with all the functionality of the LxPrjElement,
	 * but adds the usage of the DEFAULT_IMG_NAME and IMAGE_NAME options.
	 */
	private class BasicElement extends LxPrjElement{
		public static final String DEFAULT_IMG_NAME = "useDefaultImgName";
		public static final String IMAGE_NAME = "ImageName";
		
		/**
		 * Creates a new element with a default name and description and initialize
		 * the DEFAULT_IMG_NAME and IMAGE_NAME options.
		 * 
		 * @param name The name of the element
		 * @param description the description of the element
		 */
		protected BasicElement(String name, String description) {
			super(name, description);
			// New image elements start with the default image name enabled and an empty custom
			// name.
			setOption(new Option(DEFAULT_IMG_NAME, true));
			setOption(new Option(IMAGE_NAME, Option.STRING, ""));
		}
		
		/**
		 * Get the value of the DEFAULT_IMG_NAME option
		 * @return true if the Use Default Image Name option is set, false otherwise
		 */
		protected boolean getUseDefaultImgName() {
			// Both getters rely on the options added in the constructor; if they are gone,
			// getOption returns null and the call throws.
			return this.getOption(BasicElement.DEFAULT_IMG_NAME).getBooleanValue();
		}
		
		/**
		 * Gets the value of the IMAGE_NAME option
		 * 
		 * @return the value set for the Image Name Option
		 */
		protected String getImgName() {
			return this.getOption(BasicElement.IMAGE_NAME).getValue();
		}
		
		/**
		 * Sets the value of the DEFAULT_IMG_NAME option
		 * 
		 * @param value The new value of the option
		 */
		protected void setUseDefaultImgName(boolean value) {
			// Updates the existing option in place and adds a new one only if it has been removed.
			if ( !this.setOption(BasicElement.DEFAULT_IMG_NAME, Boolean.toString(value)) ) {
				this.setOption(new Option(BasicElement.DEFAULT_IMG_NAME, value));
			}
		}
		
		/**
		 * Sets the value of the IMAGE_NAME option
		 * 
		 * @param name The value of the option
		 */
		protected void setImageName(String name) {
			// A STRING option stores the name as given, including null.
			if ( !this.setOption(BasicElement.IMAGE_NAME, name) ) {
				this.setOption(new Option(BasicElement.IMAGE_NAME, Option.STRING, name));
			}
		}
	}
}
