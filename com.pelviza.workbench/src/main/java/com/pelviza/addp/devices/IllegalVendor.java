/*
 * Thrown by VendorGuid.guidFromId when the bytes match no known vendor GUID.
 */
package com.pelviza.addp.devices;

public class IllegalVendor extends Exception{

	private static final long serialVersionUID = 1456595527073284049L;

}
