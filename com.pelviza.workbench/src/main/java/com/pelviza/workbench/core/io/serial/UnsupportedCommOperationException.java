package com.pelviza.workbench.core.io.serial;

/**
 * Carries a severity along with the message. JavaSerial throws ERROR for invalid parameters,
 * devices or permissions, and WARNING when the port is busy.
 */
public class UnsupportedCommOperationException extends Exception {
	/**
	 * Serial version UID default.
	 */
	private static final long serialVersionUID = 1L;
	/** Means that the process has finished successfully, no warnings or errors */
	public static final int INFORMATION = 0;
	/** The process has finished with errors. */
	public final static int ERROR = 1;
	/** The process has finished with warning. */
	public final static int WARNING = 2;

	// By default, the exception is just information and no warning or error.
	private int severity = INFORMATION;

	/**
	 * Creates a new UnsupportedCommOperationException with information severity.
	 */
	public UnsupportedCommOperationException() {

	}

	/**
	 * Creates a new UnsupportedCommOperationException with the described severity.
	 * 
	 * @param severity The exception severity.
	 */
	public UnsupportedCommOperationException(int severity) {
		super();
		this.severity = severity;
	}
	
	/**
	 * Creates a new UnsupportedCommOperationException with the described detail message
	 * and information severity.
	 * 
	 * @param message The detail message.
	 */
	public UnsupportedCommOperationException(String message) {
		super(message);
	}

	/**
	 * Creates a new UnsupportedCommOperationException with the described detail message
	 * and severity.
	 * 
	 * @param message The detail message.
	 * @param severity The exception severity.
	 */
	public UnsupportedCommOperationException(String message, int severity) {
		super(message);
		this.severity = severity;
	}

	/**
	 * Creates a new UnsupportedCommOperationException with the described detail message,
	 * cause and information severity.
	 * 
	 * @param message The detail message.
	 * @param cause The cause.
	 */
	public UnsupportedCommOperationException(String message, Throwable cause) {
		super(message, cause);

	}
	
	/**
	 * Creates a new UnsupportedCommOperationException with the described detail message,
	 * cause and severity.
	 * 
	 * @param message The detail message.
	 * @param cause The cause.
	 * @param severity The exception severity.
	 */
	public UnsupportedCommOperationException(String message, Throwable cause, int severity) {
		super(message, cause);
		this.severity = severity;

	}

	/**
	 * Creates a new UnsupportedCommOperationException with the described cause and
	 * information severity. 
	 * 
	 * @param cause The cause.
	 */
	public UnsupportedCommOperationException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * Creates a new UnsupportedCommOperationException with the described cause and
	 * severity. 
	 * 
	 * @param cause The cause.
	 * @param severity The exception severity.
	 */
	public UnsupportedCommOperationException(Throwable cause, int severity) {
		super(cause);
		this.severity = severity;
	}

	/**
	 * Returns the exception severity. 
	 * 
	 * @return The exception severity.
	 */
	public int getSeverity() {
		// This is INFORMATION unless a constructor taking a severity was used. The value is not
		// checked against the three constants.
		return severity;
	}
}
