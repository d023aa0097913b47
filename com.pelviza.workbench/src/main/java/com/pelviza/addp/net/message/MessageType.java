package com.pelviza.addp.net.message;

/**
 * Enumerator for {@link AddpMessage} types
 * 
 *
 */
public enum MessageType {
	CONF(0x01),
	ADDR(0x03),
	REBOOT(0x05),
	DHCP(0x07),
	WL(0x09),
	EDP(0x0D);

	private int type;
	
	MessageType(int value){
		type = value;
	}
	
	public int intValue(){
		return type;
	}
	
	public static MessageType getMessageTypeByOpcode(int opcode) throws IllegalMessageTypeException{
		for(MessageType messageType : MessageType.values()){
			// An opcode matches its type or the value one above it (the reply to that request), so
			// both 0x0D and 0x0E resolve to EDP.
			if(messageType.type == opcode || messageType.type == opcode -1) return messageType;
		}
		throw new IllegalMessageTypeException();
	}
	
}
