/*
 * Thrown when an opcode matches no message type; carries no message.
 */
package com.pelviza.addp.net.message;

public class IllegalMessageTypeException extends Exception {
	private static final long serialVersionUID = 7276372385048415241L;

}
