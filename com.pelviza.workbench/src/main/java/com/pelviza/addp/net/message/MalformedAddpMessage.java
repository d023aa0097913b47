package com.pelviza.addp.net.message;

/**
 * Exception that notifies that this message is not a valid ADDP message. The message received or
 * entered returns an unknown value by ADDP protocol.
 * 
 * 
 */
public class MalformedAddpMessage extends Exception {

	private static final long serialVersionUID = 2432042946186743741L;

	/**
	 * Constructs a <code>MalformedAddpMessage</code> with the specified detail message.
	 * 
	 * @param string
	 *            : detailed message of the cause of the exception.
	 */
	public MalformedAddpMessage(String string) {
		super(string);
	}

}
