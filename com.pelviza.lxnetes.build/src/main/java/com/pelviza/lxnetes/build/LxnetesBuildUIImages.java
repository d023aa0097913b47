package com.pelviza.lxnetes.build;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.Bundle;

/**
 * Class to manage icons used in the kernel/rootfs/U-Boot project creation.
 */
public class LxnetesBuildUIImages
{
	private static final String pathPreffix = "icons/full/"; //$NON-NLS-1$

	// icon folders by display mode
	private static final String ETOOL = "etool16/"; //$NON-NLS-1$
	private static final String WIZBAN = "wizban/"; //$NON-NLS-1$

	// get paths of images
	final public static String ETOOL_GENERATE_TARGET = pathPreffix+ETOOL+"generate_target.gif";
	final public static String WIZ_LX_PRJ = pathPreffix+WIZBAN+"lx_prj_wiz.gif";

	// get image descriptors by key
	final public static String IMG_ETOOL_GENERATE_TARGET = "IMG_ETOOL_GENERATE_TARGET";
	final public static String IMG_WIZ_LX_PRJ = "IMG_WIZ_LX_PRJ";

	private static ImageRegistry imageRegistry;

	public static ImageDescriptor getImageDescriptor(String imageName)
	{
		return getImageRegistry().getDescriptor(imageName);
	}

	// get (initialize if necessary) and return the image registry
	public static synchronized ImageRegistry getImageRegistry()
	{
		if (imageRegistry == null)
		{
			imageRegistry = new ImageRegistry(LxnetesBuildPlugin.getStandardDisplay());
			declareRegistryImage(IMG_ETOOL_GENERATE_TARGET, ETOOL_GENERATE_TARGET);
			declareRegistryImage(IMG_WIZ_LX_PRJ, WIZ_LX_PRJ);
		}
		return imageRegistry;
	}

	/**
	 * Paths are relative to the bundle root; a file the bundle lacks gives the missing-image
	 * descriptor.
	 */
	private static final void declareRegistryImage(String key, String path)
	{
		ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
		Bundle bundle = Platform.getBundle(LxnetesBuildPlugin.PLUGIN_ID);
		if (bundle != null)
		{
			URL url = FileLocator.find(bundle, new Path(path), null);
			desc = ImageDescriptor.createFromURL(url);
		}
		imageRegistry.put(key, desc);
	}
}
