/*
 * Thrown by IpAddress and MacAddress when given bytes or text of the wrong size or form.
 */
package com.pelviza.addp.devices;

import com.pelviza.addp.client.AddpException;

public class AddpOutOfBoundsException extends AddpException{
	private static final long serialVersionUID = -6708610818123243949L;
	public AddpOutOfBoundsException(String string) {
		super(string);
	}
	public AddpOutOfBoundsException(){
		super("Out of Bounds");
	}
}
