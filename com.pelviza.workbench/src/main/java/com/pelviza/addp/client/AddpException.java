package com.pelviza.addp.client;

/**
 * exception that gets thrown when something is amiss with client requests
 *
 */
public class AddpException extends Exception {
	/**
	 * Thrown for invalid arguments and for request data that could not be built.
	 */
	public AddpException(String message){
		super(message);
	}
}
