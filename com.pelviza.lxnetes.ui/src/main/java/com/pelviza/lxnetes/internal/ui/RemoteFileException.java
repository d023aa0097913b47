package com.pelviza.lxnetes.internal.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * This class defines the exceptions that should be thrown by the Remote
 * File View.
 *
 */
public class RemoteFileException extends CoreException{
    /**
     * Every exception thrown in RemoteFile uses NOT_SUPPORTED, whether for a failed connection, a
     * failed read or a missing path.
     */
    private static final long serialVersionUID = 1L;
    /** The exception if there is no valid connection selected or there is no connection at all. */
    public static final int NOT_SUPPORTED = 5011;
    
    /** The exception if the telnet configuration is not valid. */
    public static final int CONFIGURATION_INVALID = 5014;
    
    /**
     * Builds an exception with the specified status.
     * @param status status of the exception.
     */
    public RemoteFileException(IStatus status){
        // The status carries the plugin id, severity, code and message that callers read back
        // through getStatus().
        super(status);
    }
}
