package com.pelviza.workbench.core.io.telnet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * This exception is thrown when the a time out occurs when handling
 * a telnet connection, or too busy.
 */
public class TelnetTimeOutException extends CoreException 
{
	private static final long serialVersionUID = 1L;
	
	/** Ip/hostname resolved is for a device that does not support username and password */
	public static final int LOGIN_PASSWORD_NOT_SUPPORTED = 5011;
	/** Incorrect username and/or password */
	public static final int LOGIN_PASSWORD_INCORRECT = 5012; 
	/** Ip/hostname resolved is for a device but it requires username and password */
	public static final int LOGIN_PASSWORD_REQUIRED =  5013;
	/** Timed out while trying to connect to a device. */
	public static final int TIME_OUT =  5014;

	/**
	 * JavaTelnet builds the status with TIME_OUT and the plugin id. Callers can tell causes apart
	 * with getStatus().getCode().
	 */
	public TelnetTimeOutException(IStatus status) 
	{
		super(status);
	}
}
