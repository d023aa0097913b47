package com.pelviza.lxnetes.debug;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Contains publically resolvable keys to the UI images located in this plugin;
 *
 * This class keeps track of all images that get loaded.
 * 
 */
public class LxnetesDebugUIImages {

  /**
   * All image files live under icons/full/obj16/ inside this bundle.
   */
  private static final String pathPreffix = "icons/full/"; //$NON-NLS-1$
  
  
  private static final String OBJ = pathPreffix+"obj16/"; //$NON-NLS-1$

  public static final String OBJ_C_APP_REMOTE = OBJ+"c_app_remote.gif"; //$NON-NLS-1$
  public static final String OBJ_CONNECTION_TAB = OBJ+"connection_tab.gif"; //$NON-NLS-1$
  public static final String OBJ_CONNECTION = OBJ+"connection.gif"; //$NON-NLS-1$
  public static final String OBJ_KERNEL_REMOTE = OBJ+"kernel_remote.gif"; //$NON-NLS-1$
  public static final String OBJ_ENV_VAR = OBJ+"envvar_obj.gif"; //$NON-NLS-1$
  public static final String OBJ_ENVIRONMENT = OBJ+"environment_obj.gif"; //$NON-NLS-1$
    
  /**
   * Registry keys are kept separate from file paths, so the files can move without callers
   * changing.
   */
  public static final String IMG_OBJ_C_APP_REMOTE = "IMG_OBJ_C_APP_REMOTE"; //$NON-NLS-1$
  public static final String IMG_OBJ_CONNECTION_TAB = "IMG_OBJ_CONNECTION_TAB"; //$NON-NLS-1$
  public static final String IMG_OBJ_CONNECTION = "IMG_OBJ_CONNECTION"; //$NON-NLS-1$
  public static final String IMG_OBJ_KERNEL_REMOTE = "IMG_OBJ_KERNEL_REMOTE"; //$NON-NLS-1$
  public static final String IMG_OBJ_ENV_VAR = "IMG_OBJ_ENV_VAR"; //$NON-NLS-1$
  public static final String IMG_OBJ_ENVIRONMENT = "IMG_OBJ_ENVIRONMENT"; //$NON-NLS-1$

  
  private static ImageRegistry imageRegistry;
  
  /**
   * Builds the registry only once and declares every image. It needs a display, so a Display is
   * obtained at first use.
   */
  public static synchronized ImageRegistry initializeImageRegistry() {
    if (imageRegistry == null) {
      imageRegistry = new ImageRegistry(LxnetesDebugPlugin.getStandardDisplay());
      declareImages();
    }
    return imageRegistry;
  }

  public static Image getImage(String key) {
    return getImageRegistry().get(key);
  }

  public static ImageDescriptor getImageDescriptor(String key) {
    return getImageRegistry().getDescriptor(key);
  }

  /**
   * The null check runs under the class lock, so a partly built registry is never returned;
   * initializeImageRegistry checks again under synchronisation.
   */
  public static synchronized ImageRegistry getImageRegistry() {
    if (imageRegistry == null) {
      initializeImageRegistry();
    }
    return imageRegistry;
  }
  
  private static void declareImages() {
    declareRegistryImage(IMG_OBJ_C_APP_REMOTE, OBJ_C_APP_REMOTE); 
    declareRegistryImage(IMG_OBJ_CONNECTION_TAB, OBJ_CONNECTION_TAB); 
    declareRegistryImage(IMG_OBJ_CONNECTION, OBJ_CONNECTION); 
    declareRegistryImage(IMG_OBJ_KERNEL_REMOTE, OBJ_KERNEL_REMOTE); 
    declareRegistryImage(IMG_OBJ_ENV_VAR, OBJ_ENV_VAR); 
    declareRegistryImage(IMG_OBJ_ENVIRONMENT, OBJ_ENVIRONMENT); 
  }
  
  /**
   * Declare an Image in the registry table.
   * @param key The key to use when registering the image
   * @param path The path where this image is located (relative to the plugin bundle root)
   */
  private static final void declareRegistryImage(String key, String path) {
    // The missing-image descriptor is kept when the bundle cannot be found.
    ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor(); 
    Bundle bundle = Platform.getBundle(LxnetesDebugPlugin.PLUGIN_ID); 
    URL url = null;
    if (bundle != null) {                                 
      url = FileLocator.find(bundle, new Path(path), null); 
      desc = ImageDescriptor.createFromURL(url); 
    } 
    // imageRegistry must already exist; this is only reached from declareImages inside
    // initializeImageRegistry.
    imageRegistry.put(key, desc);
  }
}
