/*
 * Holds an ADDP payload as a map from field opcode to raw value bytes, filled by setValue or by
 * parseRawPayload from the bytes after the message header; toByteArray writes it back as opcode,
 * length, value triples that AddpMessage appends after its data block.
 */
package com.pelviza.addp.net.message;

import com.pelviza.addp.utils.ByteConversions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Class that define the payload part of an ADDP message. 
 * 
 *
 */
public class AddpPayload {
	private HashMap<DeviceData,byte[]> payload;
	
	
	public AddpPayload(){
		payload = new HashMap<DeviceData,byte[]>();
	}

	public byte[] getValue(DeviceData opcode) {
		return payload.get(opcode);
	}

	public void setValue(DeviceData opcode, byte[] value) {
		payload.put(opcode, value);
	}
	
	public AddpResultType getErrorCode(){
		// Requires an ADDP_ERRCODE entry; only its first byte is read, and a code matching no
		// result type yields null.
		byte result = payload.get(DeviceData.ADDP_ERRCODE)[0];
		int res = ByteConversions.cvInt(result);
		try {
			return AddpResultType.fromOpcode(res);
		} catch (Exception e) {
			return null;			
		}
	}
	
	public String getMessage(){
		byte[] res = payload.get(DeviceData.ADDP_MSG);
		return new String(res);
	}

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Entries follow HashMap iteration order, not insertion order; write(int) keeps only the
		// low eight bits, so each length must fit in one byte.
		for(DeviceData key : payload.keySet()){
			bos.write((byte)key.intValue());
			byte[] val = payload.get(key);
			bos.write(val.length);
			bos.write(val);			
		}
		byte[] ret = bos.toByteArray();
		bos.close();
		return ret;
	}
	
	public static AddpPayload parseRawPayload(byte[] payload) throws MalformedAddpMessage, IOException{
		AddpPayload ret = new AddpPayload();
		ByteArrayInputStream in = new ByteArrayInputStream(payload);
		int bt;
		// Example: bytes 0x01 0x06 then six more store a six-byte ADDP_MAC value.
		while((bt = in.read()) != -1){
			DeviceData op = DeviceData.paresePayloadOpcode(bt);			
			int len = in.read();
			byte[] data = new byte[len];
			if(in.available() < len) {
				throw new MalformedAddpMessage("Malformed Payload");
			}
			in.read(data);
			ret.setValue(op, data);
		}
		return ret;
	}

	public String toString(){
		String s = "";
		for(DeviceData key : payload.keySet()){
			s += key + " " + ByteConversions.arrayToString(payload.get(key)) + " ";		
		}
		return s;
	}
	
	public AddpPayload clone(){
		// The map is copied but the value arrays are shared with this payload.
		AddpPayload ret = new AddpPayload();
		for(DeviceData key : payload.keySet()){
			ret.setValue(key, payload.get(key));		
		}
		return ret;
	}

}
