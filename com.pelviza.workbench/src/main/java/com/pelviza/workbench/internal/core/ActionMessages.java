/*
 * Holds localized message strings in static fields that NLS fills from the same-named resource
 * bundle when the class loads.
 */
package com.pelviza.workbench.internal.core;

import org.eclipse.osgi.util.NLS;

public class ActionMessages extends NLS {

   public static String JAVASCRIPT_CALL;
   
   public static String PAGE_TEMPLATE;

   static {
      // initialize resource bundle
      NLS.initializeMessages(ActionMessages.class.getName(), ActionMessages.class);
   }

}
