package com.pelviza.addp.net.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Class that define the data contained in the {@link AddpMessage}
 * 
 *
 */
public class AddpMessageData {
	/* Defines the order of different data type in each ADDP message depending on each type */

	private static HashMap<MessageType,DataType[]> dataOrder = new HashMap<MessageType,DataType[]>();
			
	static {
		dataOrder.put(MessageType.REBOOT, new DataType[]{DataType.MACADDRESS,DataType.PASSWORDLEN,DataType.PASSWORD});	// 0x05		
		dataOrder.put(MessageType.CONF, new DataType[]{DataType.MACADDRESS});	// 0x01
		dataOrder.put(MessageType.ADDR, new DataType[]{DataType.IP,DataType.SUBNET,DataType.GATEWAY,DataType.MACADDRESS,DataType.PASSWORDLEN,DataType.PASSWORD});	// 0x03
		dataOrder.put(MessageType.EDP, new DataType[]{DataType.EDP_ENABLED,DataType.EDP_URL_LEN,DataType.EDP_URL,DataType.MACADDRESS,DataType.PASSWORDLEN,DataType.PASSWORD});	// 0x0D
		dataOrder.put(MessageType.DHCP, new DataType[]{DataType.DHCP,DataType.MACADDRESS,DataType.PASSWORDLEN,DataType.PASSWORD});	// 0x07
	}
	
	protected MessageType type;
	private byte[][] data;
	
	/**
	 * Constructor of the class. Format the data according to the provided {@link MessageType}
	 * @param type the {@link MessageType}
	 */
	public AddpMessageData(MessageType type){
		this.type = type;
		data = new byte[dataOrder.get(type).length][]; 
	}	
	
	/**
	 * Set the {@link DataType} accordingly to its order
	 * @param dataType
	 * @param data
	 * @throws MalformedAddpMessage 
	 */
	public void setData(DataType dataType,byte[] data) throws MalformedAddpMessage{
		// A null argument is replaced by a zero-filled array.
		if(data == null)
			data = new byte[dataOrder.get(type).length];
		try{
			// A type not listed for this message type gives index -1. The resulting array
			// exception is reported as MalformedAddpMessage.
			this.data[findIndexOf(dataType)] = data;
		}catch(Exception e){
			throw new MalformedAddpMessage("Unsupported data type :" + dataType + ": in messages of type +" + type);
		}
	}

	/**
	 * Get the data according to the data type
	 * @param dt
	 * @return
	 */
	public byte[] getData(DataType dt){
		// Unlike setData, an unlisted type throws ArrayIndexOutOfBoundsException here.
		return data[findIndexOf(dt)];
 	}
	
	/**
	 * Helper method to find the {@link DataType} order
	 * @param dataType
	 * @return
	 */
	private int findIndexOf(DataType dataType){
		int i = 0;
		DataType[] a = dataOrder.get(type);
		for(; i < a.length;i++){
			if(a[i] == dataType) break;
		}
		return i < a.length ? i : -1;
	}
	
	/**
	 * Format {@link AddpMessageData} to by byte[]
	 * @return
	 * @throws IOException
	 */
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Every field must have been set, because writing a null entry throws
		// NullPointerException.
		for(int i = 0; i < data.length;i++){
			stream.write(data[i]);
		}
		byte[] ret = stream.toByteArray();
		stream.close();
		return ret;
	}
	
}
