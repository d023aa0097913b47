/*
 * Holds a four-byte IPv4 address, built from raw bytes or dotted-decimal text, compared byte by
 * byte and printed in dotted form.
 */
package com.pelviza.addp.devices;

import com.pelviza.addp.utils.ByteConversions;

public class IpAddress {
	private byte[] ipAddress;
	
	public IpAddress(byte[] hwaddress) throws AddpOutOfBoundsException{
			setIpAddress(hwaddress);
	}
	
	public IpAddress(String ipString) throws AddpOutOfBoundsException{
		try{
		// Any failure in this block is rewrapped, including the length check below. So "10.0.1"
		// ends as "Invalid Address: 10.0.1 ( Address length incorrect 3)".
		String[] strAddr=ipString.split("\\.");
		byte[] address=new byte[4];
		if(strAddr.length!=4)
			throw new AddpOutOfBoundsException("Address length incorrect "+strAddr.length);
		for(int i=0;i<4;i++)
			address[i]=(byte)Integer.parseInt(strAddr[i]);
		setIpAddress(address);
		}catch (Exception e) {
			e.printStackTrace();
			throw new AddpOutOfBoundsException("Invalid Address: "+ipString+" ( "+e.getMessage()+")");
		}
	}
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof IpAddress))
			return false;
		
		IpAddress ip = (IpAddress) o;
		for(int i=0;i<4;i++)
		{
			if(ip.getIpAddress()[i] !=ipAddress[i])
				return false;
		}
		

		return true;
		
	}

	/**
	 * @return the IP address bytes
	 */
	public byte[] getIpAddress() {
		return ipAddress;
	}

	/**
	 * @param address the IP address bytes to set
	 */
	public void setIpAddress(byte[] address) throws AddpOutOfBoundsException{
		if(address.length!=4)
			throw new AddpOutOfBoundsException();
		// The array is stored as given, not copied.
		this.ipAddress = address;
	}
	
	@Override
	public String toString(){
		String ip = "";
		if(ipAddress!=null){
		int[] parts=ByteConversions.cvIntA(ipAddress);
		ip = parts[0]+"."+parts[1]+"."+parts[2]+"."+parts[3];
		}
		return ip;
	}
	
}
