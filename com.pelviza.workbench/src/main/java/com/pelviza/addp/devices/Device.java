/*
 * Wraps the payload and magic cookie of one ADDP message and decodes its DeviceData fields into
 * MAC and IP objects, strings, numbers and flags. The address getters return null when the bytes
 * have the wrong length. The string getters return an empty string when a field is missing. equals
 * compares every payload field byte by byte but not the cookie, while hashCode rests on the MAC
 * field alone.
 */
package com.pelviza.addp.devices;

import com.pelviza.addp.net.message.AddpMessage;
import com.pelviza.addp.net.message.AddpPayload;
import com.pelviza.addp.net.message.DeviceData;
import com.pelviza.addp.utils.ByteConversions;

public class Device {
	private AddpPayload payload;
	private MagicCookie cookie;
	private Device(AddpPayload p){
		payload=p;
	}
	public Device(AddpMessage ad){
		payload=ad.getPayload();
		cookie=ad.getMCookie();
		
	}
	@Override
	public int hashCode(){
		
		// With no MAC field the identity hash is used. If the MAC is not six bytes long,
		// getMacAddress gives null and the raw bytes are hashed instead.
		if(get(DeviceData.ADDP_MAC)==null)
			return super.hashCode();
		
		MacAddress m=getMacAddress();
		if(m==null)
			return java.util.Arrays.hashCode((byte[])get(DeviceData.ADDP_MAC));
		
		return m.hashCode();
	}
	public boolean equals(Object o){
		if(!(o instanceof Device))
			return false;
		Device other=(Device) o;
		for(DeviceData p : DeviceData.values())
		{
			byte[] here=(byte[])this.get(p);
			byte[] there=(byte[])other.get(p);
			if(!ByteConversions.isEqual(here, there))
				return false;
		}
	return true;
	}
	public Device clone(){
		// The lookup maps the copied bytes back to an enum constant; if it throws, the clone keeps
		// a null cookie.
		Device ret=new Device(this.payload.clone());
		
		try{
			ret.cookie=MagicCookie.getMagicCookieByBytes(cookie.getValue().clone());					
			}
		catch(IllegalMagicCookie e)
		{}
		return ret;
	}
	
	public boolean sameMac(Device o)
	{
		
		return o.getMacAddress().equals(getMacAddress());
	}
	public MacAddress getMacAddress(){
		try{
			// A MAC of other than six bytes makes MacAddress throw, which becomes a null result
			// here.
			return new MacAddress(payload.getValue(DeviceData.ADDP_MAC));
		}catch(AddpOutOfBoundsException e){
			e.printStackTrace();
			return null;
		}
		
	}
	
	public IpAddress getIpAddress(){
		
		try{
			// Same pattern as getMacAddress, but the field must be four bytes long.
			return new IpAddress(payload.getValue(DeviceData.ADDP_IPADDR));
		}catch(AddpOutOfBoundsException e){
			e.printStackTrace();
			return null;
		}
		
	}
	
	public String getDeviceType(){
		byte[] temp = (byte[])this.get(DeviceData.ADDP_HWNAME);
		String name = "";
		if(temp != null){
			int[] nameInts = ByteConversions.cvIntA(temp);
			for(int j : nameInts) name += (char)j;
			return name;
		}
		return name;
	}
	
	public IpAddress getGateway(){
		
		try{
			return new IpAddress(payload.getValue(DeviceData.ADDP_GATEWAY));
		}catch(AddpOutOfBoundsException e){
			e.printStackTrace();
			return null;
		}
		
	}
	
	public IpAddress getSubnet(){
		
		try{
			return new IpAddress(payload.getValue(DeviceData.ADDP_SUBMASK));
		}catch(AddpOutOfBoundsException e){
			e.printStackTrace();
			return null;
		}
		
	}

	public int getPortCount(){
		byte[] temp = payload.getValue(DeviceData.ADDP_PORT_CNT); 
			if(temp == null)
			{	
				return -1;
			}
		// The byte is sign-extended, so counts above 127 come out negative; -1 above means the
		// field is absent.
		return (int)temp[0];
		
	}
	
	public String getName(){
		byte[] temp = (byte[])this.get(DeviceData.ADDP_NAME);
		String name = "";
		if(temp != null){
			int[] nameInts = ByteConversions.cvIntA(temp);
			for(int j : nameInts) name += (char)j;
			return name;
		}
		return name;
		
	}

	
	public String getFirmware()
	{
		byte[] temp=payload.getValue(DeviceData.ADDP_FEPREV);
			if(temp ==null)
			{
				return "";
			}
			
			String result = new String();
			for(byte b: temp)result += (char) b;
			
			// Bytes spelling "Version 1.2" come back as "1.2".
			result=result.replace("Version ", "");
		return result;
	}
	
	public String getHardware(){
		
		byte[] temp = (byte[])this.get(DeviceData.ADDP_HWNAME);
		String hware = "";
		if(temp != null){
			int[] hwNameInts = ByteConversions.cvIntA(temp);
			for(int j : hwNameInts) hware += (char)j;
			return hware;
		}
		return hware;
	}
	
	public String getDeviceId(){
		if(get(DeviceData.ADDP_EDP_DEVID)==null)
			return "";
		final String HEXES = "0123456789ABCDEF";
		byte[] raw=(byte[]) get(DeviceData.ADDP_EDP_DEVID);
		if(raw.length < 15)
			return "";
	    final StringBuilder hex = new StringBuilder(2 * raw.length);
	    int ind=0;
	    // hex digits, with a dash after every 4 bytes within the first 16
	    for (final byte b : raw) {
	        // High nibble first, then low; the masks keep sign extension out of the index.
	        hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
	        ind+=2;
	        // ind counts hex digits, reaching 8, 16 and 24 after bytes 4, 8 and 12, so a 16-byte
	        // id prints as four dash-separated groups of eight digits with no trailing dash at 32.
	        if(ind %8==0 && ind<32 )
	        	hex.append('-');
	    }
	    return hex.toString();
	}
	
	public byte[] getChallenge(){
		return (byte[])get(DeviceData.ADDP_CHALLENGE);
		
	}
	
	public byte[] getVendorGuid(){
		return (byte[])get(DeviceData.ADDP_VENDOR_GUID);
	}
	
	public byte[] getVersion(){
		return (byte[])get(DeviceData.ADDP_VERSION);
		
	}
	
	public boolean usesDHCP(){
		byte[] temp = (byte[])this.get(DeviceData.ADDP_DHCP);
			if(temp != null){
				boolean result = false;
				// Bytes widen to int with sign, so only a byte of exactly 1 counts, and any such
				// byte makes the result true.
				for(int b:temp)
				{
					if(b == 0x01){
						result = true;
					}
				}
				return result;
			}
			
		
		
		
		
		return false;
	}
	
	public MagicCookie getMCookie(){
		return cookie;
		
	}
	
	/**
	 * Replaces both payload and cookie from the newer message while keeping the same Device
	 * object.
	 */
	public void updateData(AddpMessage msg)
	{	
		payload=msg.getPayload();
		cookie=msg.getMCookie();
	}
	
	public Object get(DeviceData p){
		 if(payload==null)return null;
		return payload.getValue(p);
	}
	public String toString(){
	return cookie.toString()+" "+payload.toString();	
	}
}
