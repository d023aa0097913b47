/*
 * Thrown by MagicCookie.getMagicCookieByBytes when the bytes match no known cookie.
 */
package com.pelviza.addp.devices;

public class IllegalMagicCookie extends Exception{
	
	private static final long serialVersionUID = -2362920998542322076L;
	
}
