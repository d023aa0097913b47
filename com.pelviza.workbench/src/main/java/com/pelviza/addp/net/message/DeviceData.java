/*
 * Enumerates the payload fields of an ADDP message, each tied to the opcode byte that tags it on
 * the wire, plus a per-opcode table of expected value sizes. AddpPayload uses intValue to write a
 * field's tag and paresePayloadOpcode to turn a received tag back into a constant, while parsing
 * takes each value's size from the length byte on the wire rather than from this table.
 */
package com.pelviza.addp.net.message;

/**
 * Class that represent the payload data of the Addp message<br> A payload, in OSI, is data
 * enclosed in an envelope.
 * 
 * 
 */
public enum DeviceData {
	ADDP_PAD(0x00),
	ADDP_MAC(0x01),
	ADDP_IPADDR(0x02),
	ADDP_SUBMASK(0x03),
	ADDP_NAME(0x04),
	ADDP_DOMAIN(0x05),
	ADDP_HWTYPE(0x06),
	ADDP_HWREV(0x07),
	ADDP_FEPREV(0x08),
	ADDP_MSG(0x09),
	ADDP_RESULT(0x0A),
	ADDP_GATEWAY(0x0B),
	ADDP_ADVIOSRY(0x0C),
	ADDP_HWNAME(0x0D),

	ADDP_REALPORT(0x0E),
	ADDP_DNS(0x0F),
	ADDP_DHCP(0x10),
	ADDP_ERRCODE(0x11),
	ADDP_PORT_CNT(0x12),
	ADDP_SECURE_RP(0x13),
	ADDP_VERSION(0x14),
	ADDP_VENDOR_GUID(0x15),
	ADDP_IF_TYPE(0x16),
	ADDP_CHALLENGE(0x17),
	ADDP_CAP_PORT(0x18),
	ADDP_EDP_DEVID(0x1A),
	ADDP_EDP_ENABLED(0x1B),
	ADDP_EDP_URL(0x1C),
		
	ADDP_WL_SSID(0xe0),
	ADDP_WL_AUTO_SSID(0xe1),
	ADDP_WL_TX_ENH_POWR(0xe2),
	ADDP_WL_AUTH_MODE(0xe3),
	ADDP_WL_ENC_MODE(0xe4),
	ADDP_WL_ENC_KEY(0xe5),
	ADDP_WL_CUR_COUNTRY(0xe6),
	ADDP_WL_COUNTRY_LIST(0xe7),
	;
	
	
	int opcode;
	/**
	 * Filled in the static block below; enum constants are created before that block runs, so
	 * intValue() is already usable there.
	 */
	final static int[] opcodeLength;

	static {
		// 232 slots cover indices 0 through 0xe7 (231), the highest opcode; an opcode above that
		// would make this block throw.
		opcodeLength = new int[232];		
		opcodeLength[ADDP_PAD.intValue()]         =  0;
		opcodeLength[ADDP_MAC.intValue()]         =  6;
		opcodeLength[ADDP_IPADDR.intValue()]      =  4;
		opcodeLength[ADDP_SUBMASK.intValue()]     =  4;
		// -1 marks fields with no fixed size, such as names, messages and URLs; slots never
		// assigned stay 0.
		opcodeLength[ADDP_NAME.intValue()]        = -1;
		opcodeLength[ADDP_DOMAIN.intValue()]      = -1;
		opcodeLength[ADDP_HWTYPE.intValue()]      =  1;
		opcodeLength[ADDP_HWREV.intValue()]       =  1;
		opcodeLength[ADDP_FEPREV.intValue()]      = -1;
		opcodeLength[ADDP_MSG.intValue()]         = -1;
		opcodeLength[ADDP_RESULT.intValue()]      =  1;
		opcodeLength[ADDP_GATEWAY.intValue()]     =  4;
		opcodeLength[ADDP_ADVIOSRY.intValue()]    =  2;
		opcodeLength[ADDP_HWNAME.intValue()]      = -1;
 
		opcodeLength[ADDP_REALPORT.intValue()]    =  4;
		opcodeLength[ADDP_DNS.intValue()]         =  4;
		opcodeLength[ADDP_DHCP.intValue()]        =  4;
		opcodeLength[ADDP_ERRCODE.intValue()]     =  1;
		opcodeLength[ADDP_PORT_CNT.intValue()]    =  1;

		opcodeLength[ADDP_SECURE_RP.intValue()]   =  4;
		opcodeLength[ADDP_VERSION.intValue()]     =  2;
		opcodeLength[ADDP_VENDOR_GUID.intValue()] = 16;
		opcodeLength[ADDP_IF_TYPE.intValue()]     =  1;
		opcodeLength[ADDP_CHALLENGE.intValue()]   = 14;

		opcodeLength[ADDP_CAP_PORT.intValue()]    =  2;
		opcodeLength[ADDP_EDP_DEVID.intValue()]   = 16;
		opcodeLength[ADDP_EDP_ENABLED.intValue()] =  1;
		opcodeLength[ADDP_EDP_URL.intValue()]     = -1;	
		
		opcodeLength[ADDP_WL_SSID.intValue()]       = -1;
		opcodeLength[ADDP_WL_AUTO_SSID.intValue()]  =  2;
		opcodeLength[ADDP_WL_TX_ENH_POWR.intValue()]=  2;
		opcodeLength[ADDP_WL_AUTH_MODE.intValue()]  =  2;
		opcodeLength[ADDP_WL_ENC_MODE.intValue()]   =  2;
		opcodeLength[ADDP_WL_ENC_KEY.intValue()]    = -1;
		opcodeLength[ADDP_WL_CUR_COUNTRY.intValue()]=  2;
		opcodeLength[ADDP_WL_COUNTRY_LIST.intValue()]= -1;
	}
		
	
	
	DeviceData(int value){
		opcode = value;
	}
	
	public int intValue(){
		return opcode;
	}
	
	public int length(){
		// Indexes the table by opcode: ADDP_VENDOR_GUID is 0x15, so it returns opcodeLength[21],
		// which is 16.
		return opcodeLength[opcode];
	}
	
	/**
	 * Linear scan that returns null, not an exception, for a tag with no constant, such as 0x19.
	 */
	public static DeviceData paresePayloadOpcode(int opcode){
		for(DeviceData constant : DeviceData.values()){
			if(constant.intValue() == opcode) return constant;
		}
		return null;
	}

}
