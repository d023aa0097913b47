package com.pelviza.workbench.core.io.telnet;

/**
 * This class contains the errors when uses the Telnet class
 */
class TelnetErrors {
	
	/**
	 * Login/password incorrect.
	 */
	private static final String LOGIN_PASS_INCORRECT = "Login/password incorrect. Check your target configuration.";
	
	/**
	 * NO needs to login/password.
	 */
	private static final String NO_NEEDS_LOGIN_PASS = "No needs login/password. Check your target configuration.";
	
	/**
	 * Needs to login/password.
	 */
	private static final String NEEDS_LOGIN_PASS = "Needs login/password. Check your target configuration.";
	
	/**
	 * Time out.
	 */
	private static final String TIME_OUT = "Time out. Check target connection: ";
	
	/**
	 * The index is JavaTelnet's error code, and position 4 is the time-out text. Reordering
	 * entries changes which message a code shows.
	 */
	private static String[] errors =
	{
		"",
		LOGIN_PASS_INCORRECT, 
		NO_NEEDS_LOGIN_PASS, 
		NEEDS_LOGIN_PASS, 
		TIME_OUT
	};
	
	/**
	 * Returns the error meaning.
	 * 
	 * @return The error meaning.
	 */
	protected static String getError(int i)
	{
		// An index outside 0..4 throws ArrayIndexOutOfBoundsException.
		return errors[i];
	}
}
