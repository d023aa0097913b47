package com.pelviza.lxnetes.internal.ui;

import org.eclipse.ui.IActionFilter;

/**
 * View action filter
 * <p>
 * This filter is a singleton.  It filters based on resource name.
 *
 */
public class RemoteActionFilter implements IActionFilter {

    public final static String NAME = "name";  //$NON-NLS-1$

    /**
     * The instance is created on the first getSingleton call and reused afterwards.
     */
    private static RemoteActionFilter singleton;

    public static RemoteActionFilter getSingleton() {
        if (singleton == null) {
            singleton = new RemoteActionFilter();
        }
        return singleton;
    }
    
    /**
     * @see org.eclipse.ui.IActionFilter#testAttribute(java.lang.Object, java.lang.String, java.lang.String)
     */
    public boolean testAttribute(Object target, String name, String value) {

        // Only the "name" attribute is handled. The target must be a RemoteFile, otherwise the
        // cast throws ClassCastException. The value is compared against the whole toString text,
        // e.g. "File(passwd)" for a file, while a folder's text also carries its child lists.
        if (name.equals(NAME)) {
            RemoteFile rtarget = (RemoteFile) target;
            return value.equals(rtarget.toString());
        }
        return false;
    }

}
