/*
 * Lazily builds one shared JFace image registry for this bundle's icons, keyed by the IMG_ ids,
 * with each id mapped to a path under icons/full. The first call to getImageRegistry or
 * initializeImageRegistry creates the registry on the standard display and declares every image.
 * After that, getImage and getImageDescriptor only read from it.
 */
package com.pelviza.lxnetes.projects.sample;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class LxSamplePrjUIImages {

	/**
	 * Image paths are built by concatenation relative to the bundle root; for example,
	 * VIEW_DEBUG_OBJ is "icons/full/view16/debug_obj.gif".
	 */
	private final static String 	pathPreffix = "icons/full/",
						ETOOL = "etool16/";
	private final static String VIEW = "view16/",
											WIZBAN = "wizban/";
	
	//Operations
	public static final String ETOOL_NEX_LX_APP = pathPreffix + ETOOL + "newLxc_app.gif"; //$NON-NLS-1$
	
	//View
	public static final String VIEW_CONFIG_OBJ = pathPreffix + VIEW + "config_obj.gif"; //$NON-NLS-1$
	public static final String VIEW_DEBUG_OBJ = pathPreffix + VIEW + "debug_obj.gif"; //$NON-NLS-1$
	public static final String VIEW_RELEASE_OBJ = pathPreffix + VIEW + "release_obj.gif"; //$NON-NLS-1$
	
	//Wizard banners
	public static final String WIZ_LX_APP = pathPreffix + WIZBAN + "lx_app_prj_wiz.gif"; //$NON-NLS-1$

	// Image IDs
	public static final String 
		IMG_ETOOL_NEX_LX_APP = "IMG_ETOOL_NEX_LX_APP",
		IMG_VIEW_CONFIG_OBJ = "IMG_VIEW_CONFIG_OBJ", //$NON-NLS-1$
		IMG_VIEW_DEBUG_OBJ = "IMG_VIEW_DEBUG_OBJ", //$NON-NLS-1$
		IMG_VIEW_RELEASE_OBJ = "IMG_VIEW_RELEASE_OBJ", //$NON-NLS-1$
		IMG_WIZ_LX_APP = "IMG_WIZ_LX_APP"; //$NON-NLS-1$
	
	private static ImageRegistry imageRegistry;
	
	public static synchronized ImageRegistry initializeImageRegistry() {
		
		if (imageRegistry == null){
			// The field is assigned before declareImages runs because declareRegistryImage writes
			// into imageRegistry directly.
			imageRegistry = new ImageRegistry(LxPrjSamplesPlugin.getStandardDisplay());
			declareImages();
		}
		return imageRegistry;
	}

	public static Image getImage(String key) {
	
		// The registry creates the Image from its descriptor on demand and keeps ownership of it,
		// so callers must not dispose it; an unknown key returns null.
		return getImageRegistry().get(key);
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		
		return getImageRegistry().getDescriptor(key);
	}

	public static synchronized ImageRegistry getImageRegistry() {
	
		// Checked under the lock, so a registry still being filled is never returned.
		if (imageRegistry == null){
			initializeImageRegistry();
		}
		return imageRegistry;
	}

	private static void declareImages() {
		
		declareRegistryImage(IMG_ETOOL_NEX_LX_APP, ETOOL_NEX_LX_APP);
		declareRegistryImage(IMG_VIEW_CONFIG_OBJ, VIEW_CONFIG_OBJ);
		declareRegistryImage(IMG_VIEW_DEBUG_OBJ, VIEW_DEBUG_OBJ); 
		declareRegistryImage(IMG_VIEW_RELEASE_OBJ, VIEW_RELEASE_OBJ); 
		declareRegistryImage(IMG_WIZ_LX_APP, WIZ_LX_APP); 
	}

	private static final void declareRegistryImage(String key, String path) {
		
		// Starts from the missing-image descriptor so the key is still registered when this bundle
		// cannot be found.
		ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
		Bundle bundle = Platform.getBundle(LxPrjSamplesPlugin.PLUGIN_ID);
		URL url = null;
		
		if (bundle != null) {
			url = FileLocator.find(bundle, new Path(path), null);
			desc = ImageDescriptor.createFromURL(url);
		}		
		imageRegistry.put(key, desc);
	}
}
