package com.pelviza.addp.net.message;

import com.pelviza.addp.devices.Device;
import com.pelviza.addp.devices.MagicCookie;
import com.pelviza.addp.devices.VendorGuid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class that represent a ADDP message structure
 * 
 * 
 */
public class AddpMessage {
	/**
	 * Built by parseRawAddpMessage, the message has no data part; only the payload is filled.
	 */
	private MagicCookie mCookie;
	private MessageType type;
	private AddpMessageData data;
	private Device device;
	
	private String version;
	private VendorGuid vGuid;
	private AddpPayload payload;

	/**
	 * Convert the message to the format that can be sent over the network
	 * @throws IOException 
	 */
	public byte[] toByteArray() throws IOException {
		// Header layout: cookie bytes, a zero byte, the type byte, then a two-byte big-endian
		// length.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.write(mCookie.getValue());
		dos.writeByte(0);
		dos.writeByte(type.intValue());
		// data must be set before serializing. The length counts data plus payload bytes.
		int len = data.toByteArray().length;
		if (payload != null) {
			len += payload.toByteArray().length;
		}
		// writeShort writes the high byte then the low byte, as readShort expects on parsing.
		dos.writeShort(len);
		dos.write(data.toByteArray());
		if(payload != null)
			dos.write(payload.toByteArray());
		byte[] res = bos.toByteArray();
		dos.close();
		bos.close();
		return res;
	}

	/**
	 * Parse a received raw message to a {@link AddpMessage} By default the Device is
	 * initialized with the provided {@link AddpMessage} message
	 * 
	 * @param rawMessage
	 *            : raw bytes of the received message
	 * @return the parsed {@link AddpMessage} message
	 * @throws MalformedAddpMessage
	 */
	public static AddpMessage parseRawAddpMessage(byte[] rawMessage) throws MalformedAddpMessage {
		// The received bytes after the length field are parsed as payload only. Any failure,
		// including a negative length, ends as MalformedAddpMessage.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rawMessage));
		try {
			//first 4 bytes are MC
			byte[] read = new byte[4];
			in.read(read);
			MagicCookie mac = MagicCookie.getMagicCookieByBytes(read);
			//2 bytes, the second one is the message type
			read = new byte[2];
			in.read(read);
			// The byte is signed, so values above 0x7F arrive negative and match no type.
			MessageType type = MessageType.getMessageTypeByOpcode(read[1]);
			//the length of the payload and data
			int dataSize = (int)in.readShort();
			
			read = new byte[dataSize];
			in.read(read);
			AddpPayload payload = AddpPayload.parseRawPayload(read);
			AddpMessage m = new AddpMessage();
			m.setType(type);
			m.mCookie = mac;

			m.setPayload(payload);							
			// The Device is built last, after type, cookie and payload have been set on m.
			m.setDevice(new Device(m));
			return m;
		} catch (Exception e) {		
			throw new MalformedAddpMessage("Illegal addp message :" + e.getMessage());
		}
	}
	
	// Getters and Setters
	public AddpMessageData getData() {
		return data;
	}

	public void setData(AddpMessageData data) {
		this.data = data;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public MagicCookie getMCookie() {
		return mCookie;
	}

	public void setMCookie(MagicCookie cookie) {
		mCookie = cookie;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}
		
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public VendorGuid getVGuid() {
		return vGuid;
	}

	public void setVGuid(VendorGuid guid) {
		vGuid = guid;
	}	
	
	public AddpPayload getPayload() {
		return payload;
	}

	public void setPayload(AddpPayload payload) {
		this.payload = payload;
	}	
	

	public String toString() {
		String s = "";
		s += "MC:" + getMCookie() +
				" type:" + type;				
		s += payload;
		return s;
	}
	
	public String getMessage() {
		return payload.getMessage();
	}
	
	/**
	 * An unknown result code comes back from the payload as null, giving the string "null".
	 */
	public String getErrorCode() {
		return payload.getErrorCode() + "";
	}
	

}
