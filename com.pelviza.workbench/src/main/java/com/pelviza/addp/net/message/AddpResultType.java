/*
 * Maps result codes to named outcomes; fromOpcode scans the constants and throws
 * MalformedAddpMessage when none matches.
 */
package com.pelviza.addp.net.message;

/**
 * Enumerator class for ADDP Result types
 * 
 *
 */
public enum AddpResultType {
	ADDP_NO_ERROR(0),
	ADDP_AUTH_FAIL(1);
	;
	int result;
	
	private AddpResultType(int value){
		result = value;
	}
	
	public static AddpResultType fromOpcode(int opcode) throws MalformedAddpMessage{
		for(AddpResultType type : AddpResultType.values()){
			if(type.result == opcode) return type;
		}
		throw new MalformedAddpMessage("Illegal AddpResult");
	}
}
