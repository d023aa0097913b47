package com.pelviza.lxnetes.managedbuild;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Class to manage icons used in the managed build project creation.
 *
 */
public class LxMngBuildUIImages
{
	private static final String pathPreffix = "icons/full/"; //$NON-NLS-1$
	
	// icon folders by display mode
	private static final String ETOOL = "etool16/"; //$NON-NLS-1$
	private static final String OVR = "ovr16/"; //$NON-NLS-1$
	private static final String WIZBAN = "wizban/"; //$NON-NLS-1$
	
	// get paths of images
	final public static String ETOOL_INSTALL_CO = pathPreffix+ETOOL+"install_co.gif";
	final public static String ETOOL_LX_C_APP = pathPreffix+ETOOL+"newLxc_app.gif";
	final public static String ETOOL_LX_CC_APP = pathPreffix+ETOOL+"newLxcc_app.gif";
	
	final public static String OVR_LX = pathPreffix+OVR+"Lx_ovr.gif";
	
	final public static String WIZ_LX_APP = pathPreffix+WIZBAN+"lx_app_prj_wiz.gif";
	
	// get image descriptors by key
	final public static String IMG_ETOOL_INSTALL_CO = "IMG_ETOOL_INSTALL_CO";
	final public static String IMG_ETOOL_LX_C_APP = "IMG_ETOOL_LX_C_APP";
	final public static String IMG_ETOOL_LX_CC_APP = "IMG_ETOOL_LX_CC_APP";
	final public static String IMG_OVR_LX = "IMG_OVR_LX";
	final public static String IMG_WIZ_LX_APP = "IMG_WIZ_LX_APP";
	
	private static ImageRegistry imageRegistry;
	
	/**
	 * Initialize the image registry by declaring all of the required
	 * graphics. This involves creating image descriptors describing the
	 * location of each image. The actual images are not
	 * created until the first time their descriptor is requested.
	 * 
	 * @see ImageRegistry
	 */
	public static synchronized ImageRegistry initializeImageRegistry()
	{
		if (imageRegistry == null)
		{
			// The registry is bound to the UI display, so the images it creates belong to that
			// display. The field is assigned before declareImages() because declareRegistryImage()
			// writes into it.
			imageRegistry = new ImageRegistry(LxnetesManagedbuildPlugin.getStandardDisplay());
			declareImages();
		}
		return imageRegistry;
	}
	
	public static Image getImage(String imageName)
	{
		return getImageRegistry().get(imageName);
	}
	
	public static ImageDescriptor getImageDescriptor(String imageName)
	{	
		return getImageRegistry().getDescriptor(imageName);
	}
	
	// get (initialize if necessary) and return the image registry
	public static synchronized ImageRegistry getImageRegistry()
	{
		if (imageRegistry == null)
		{
			initializeImageRegistry();
		}
		return imageRegistry;
	}
	
	/**
	 * Each IMG_ key is paired with its path. getImage() and getImageDescriptor() take the key, not
	 * the path.
	 */
	private static void declareImages()
	{
		declareRegistryImage(IMG_ETOOL_INSTALL_CO, ETOOL_INSTALL_CO);
		declareRegistryImage(IMG_ETOOL_LX_C_APP, ETOOL_LX_C_APP);
		declareRegistryImage(IMG_ETOOL_LX_CC_APP, ETOOL_LX_CC_APP);
		
		declareRegistryImage(IMG_OVR_LX, OVR_LX);
		
		declareRegistryImage(IMG_WIZ_LX_APP, WIZ_LX_APP);
	}
	
	private static final void declareRegistryImage(String key, String path)
	{
		// Starts as the missing-image placeholder so the key is still registered when the plug-in
		// bundle cannot be found.
		ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
		URL url = null;
		Bundle bundle = Platform.getBundle("com.pelviza.lxnetes.managedbuild"); //$NON-NLS-1$
		if (bundle != null)
		{
			// Paths are relative to the bundle root, e.g. "icons/full/etool16/install_co.gif".
			url = FileLocator.find(bundle, new Path(path), null);
			desc = ImageDescriptor.createFromURL(url);
		}
		imageRegistry.put(key, desc);
	}
}
