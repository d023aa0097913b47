package com.pelviza.addp.net.message;

/**
 * Enumerator class to define the type of data of the ADDP messages
 * 
 *
 */
public enum DataType {
	/**
	 * Constant order does not matter; field order comes from AddpMessageData.dataOrder.
	 */
	IP,
	PASSWORDLEN,
	PASSWORD,
	SUBNET,
	GATEWAY,
	MACADDRESS,	
	DHCP,
	EDP_URL_LEN,
	EDP_ENABLED,
	EDP_URL;	
}
