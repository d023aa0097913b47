package com.pelviza.lxnetes;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Defines some images and icons 
 * to be used inside the plugin.
 */
public class LxnetesUIImages {
	
	/**
	 * Built lazily on first use and shared by every caller; filled only through declareImages.
	 */
	private static ImageRegistry imageRegistry;
	private static final String pathPreffix = "icons/full/";
	private static final String OBJ = "obj16/";
	private static final String VIEW = "view16/";
	private static final String ELCL = "elcl16/";
	
	//Common icons
	public static final String OBJ_CHECKED = pathPreffix + OBJ + "checked_obj.gif";
	public static final String OBJ_UNCHECKED = pathPreffix + OBJ + "unchecked_obj.gif";
	
	//View icons
	public static final String VIEW_GENERAL_TAB = pathPreffix + VIEW + "general_tab.gif";
	public static final String VIEW_HARDWARE_TAB = pathPreffix + VIEW + "hardware_tab.gif";
	public static final String VIEW_TRANSFER_TAB = pathPreffix + VIEW + "transfer_tab.gif";
		
	//Eclipse action icons
	public static final String ELCL_HELP = pathPreffix + ELCL + "help.gif";	
	
	/**
	 * Registry keys. Each is paired with one of the icon paths above in declareImages.
	 */
	public static final String IMG_OBJ_CHECKED = "IMG_OBJ_CHECKED"; //$NON-NLS-1$
	public static final String IMG_OBJ_UNCHECKED = "IMG_OBJ_UNCHECKED"; //$NON-NLS-1$
	public static final String IMG_VIEW_GENERAL_TAB = "IMG_VIEW_GENERAL_TAB";
	public static final String IMG_VIEW_HARDWARE_TAB = "IMG_VIEW_HARDWARE_TAB";
	public static final String IMG_VIEW_TRANSFER_TAB = "IMG_VIEW_TRANSFER_TAB";
	public static final String IMG_ELCL_HELP = "IMG_ELCL_HELP"; //$NON-NLS-1$
	
	/**
	 * Initialize the image registry by declaring all of the required
	 * graphics. This involves creating JFace image descriptors describing
	 * how to create/find the image should it be needed.
	 * The image is not actually allocated until requested.
	 *  
	 * Prefix conventions
	 * Wizard Banners		WIZBAN_
	 * Preference Banners	PREF_BAN_
	 * Property Banners		PROP_BAN_
	 * Color toolbar		CTOOL_
	 * Enable toolbar		ETOOL_
	 * Disable toolbar		DTOOL_
	 * Local enabled toolbar ELCL_
	 * Local Disable toolbar DLCL_
	 * Object large			OBJL_
	 * Object small			OBJS_
	 * View					VIEW_
	 * Product images		PROD_
	 * Misc images			MISC_
	 * 
	 * Where are the images?
	 * The images (typically gifs) are found under the icons/full folder of the plugin bundle.
	 */
	public synchronized static ImageRegistry initializeImageRegistry() {
		// Synchronized so that two first callers racing here still create and declare only one
		// registry.
		if (imageRegistry == null) {
			Display display = LxnetesPlugin.getStandardDisplay();
			imageRegistry = new ImageRegistry(display);
			declareImages();
		}
		return imageRegistry;
	}

   /**
	* Returns the image managed under the given key in this registry.
	* 
	* @param key the image's key
	* @return the image managed under the given key
	*/
	public static Image getImage(String key) {
		return getImageRegistry().get(key);
   }

   /**
	* Returns the image descriptor for the given key in this registry.
	*
	* @param key the image's key
	* @return the image descriptor for the given key
	*/
	public static ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}
   
   /**
	* Returns the image registry, initializing it if needed.
	* 
	* @return the image registry
	*/
	public synchronized static ImageRegistry getImageRegistry(){
		// Synchronized on the same lock as initializeImageRegistry, so no caller sees the registry
		// before all of its images are declared.
		if(imageRegistry==null){
			initializeImageRegistry();
		}
		return imageRegistry;
	}
   
   /**
	* Helper function for readability. This is the only method that should be called
	* to put something into the registry.
	*/
	private static void declareImages() {
		
		//Common icons
		declareRegistryImage(IMG_OBJ_CHECKED, OBJ_CHECKED);
		declareRegistryImage(IMG_OBJ_UNCHECKED, OBJ_UNCHECKED);
	
		//View icons
		declareRegistryImage(IMG_VIEW_GENERAL_TAB, VIEW_GENERAL_TAB);
		declareRegistryImage(IMG_VIEW_HARDWARE_TAB, VIEW_HARDWARE_TAB);
		declareRegistryImage(IMG_VIEW_TRANSFER_TAB, VIEW_TRANSFER_TAB);

		//Eclipse action icons
		declareRegistryImage(IMG_ELCL_HELP, ELCL_HELP);	

    }

  /**
   * Convenience method to add an image to the registry.
   * 
   * @param key the image's key
   * @param path the path name to the image, relative to the 
   * root of the plugin bundle
   */
	private final static void declareRegistryImage(String key, String path) {
		// Starts as the missing-image descriptor so that every key is still registered when the
		// bundle cannot be resolved.
		ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
		URL url = null;
		// Platform.getBundle returns null when no bundle has this symbolic name. In that case the
		// key maps to the missing image.
		Bundle bundle = Platform.getBundle("com.pelviza.lxnetes");
		if (bundle != null) {
			url = FileLocator.find(bundle, new Path(path), null);
			desc = ImageDescriptor.createFromURL(url);
		}
		// imageRegistry is non-null here because this is reached only from declareImages, after
		// initializeImageRegistry has created the registry.
		imageRegistry.put(key, desc);
	}
}
