/*
 * Exception that carries a numeric type alongside its message and cause, so a caller can tell
 * failure kinds apart with getType. The codes 1 to 19 name connection, login, file-system,
 * directory, command and register failures; the three constructors without a type leave it as
 * IO_EXCEPTION, the others store the given code.
 */
package com.pelviza.lxnetes.internal;

public class RemoteCommandLauncherException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The codes are plain non-final static ints compared by value, and nothing here checks that a
	 * stored type is one of them.
	 */
	public static int TIME_OUT = 1;
	public static int NO_ROUTE_TO_TARGET_DEVICE = 2; 
	public static int NOT_FIND_IP = 3;
	public static int CONNECTION_TIME_OUT = 4; 
	public static int UNABLE_TO_CONNECT = 5; 
	public static int PASSWORD_INCORRECT = 6;
	public static int LOG_PW_INCORRECT = 7;
	public static int NO_NEED_LOGIN = 8;
	public static int NEED_LOGIN = 9;
	public static int DISCONNECT_ERROR = 10;
	public static int NO_FILE = 11;
	public static int PERMISSION_DENIED = 12;
	public static int CANNOT_CREATE = 13;
	public static int NOT_FOUND = 14;
	public static int DIR_ALREADY_EXISTS = 15;
	public static int COMMNAND_NULL = 16;
	public static int ERROR_READING_REG = 17;
	public static int ERROR_WRITTING_REG = 18;
	
	public static int IO_EXCEPTION = 19;
	
	private int type = IO_EXCEPTION;

	public RemoteCommandLauncherException(String message) {
		super(message);
	}

	public RemoteCommandLauncherException(String message, Throwable cause) {
		super(message, cause);
	}

	public RemoteCommandLauncherException(Throwable cause) {
		super(cause);
	}
	
	public RemoteCommandLauncherException(String message, int type) {
		super(message);
		this.type = type;
	}

	public RemoteCommandLauncherException(String message, Throwable cause, int type) {
		super(message, cause);
		this.type = type;
	}

	public RemoteCommandLauncherException(Throwable cause, int type) {
		super(cause);
		this.type = type;
	}
	
	public int getType(){
		return type;
	}

}
