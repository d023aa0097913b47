/*
 * Holds a six-byte hardware address that serves as the DeviceManager map key, so equals and
 * hashCode both read all six bytes.
 */
package com.pelviza.addp.devices;

import com.pelviza.addp.utils.ByteConversions;

public class MacAddress {
	private byte[] hwaddress;
	
	public MacAddress(byte[] hwaddress) throws AddpOutOfBoundsException{
			setHwaddress(hwaddress);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MacAddress))
			return false;
		
		MacAddress m = (MacAddress) o;
		for(int i=0;i<6;i++)
		{
			if(m.getHwaddress()[i] !=hwaddress[i])
				return false;
		}
		

		return true;
		
	}
	
	@Override
	public int hashCode(){
		int[] mac=ByteConversions.cvIntA(getHwaddress());
		// Bytes 0 and 4 are XORed into the low byte and bytes 1 and 5 into the next, with bytes 2
		// and 3 above them; ^ binds tighter than |.
		return mac[0]^mac[4] | ((mac[1]^mac[5]) << 8) | (mac[2] << 16) | (mac[3]<<24);
	}

	/**
	 * @return the hwaddress
	 */
	public byte[] getHwaddress() {
		return hwaddress;
	}

	/**
	 * @param hwaddress the hwaddress to set
	 */
	public void setHwaddress(byte[] hwaddress) throws AddpOutOfBoundsException{
		if(hwaddress.length!=6)
			throw new AddpOutOfBoundsException();
		this.hwaddress = hwaddress;
	}
	
	@Override
	public String toString(){
		String mac = "";
		if(hwaddress!=null){
		int[] macInts=ByteConversions.cvIntA(hwaddress);
		for(int value:macInts){
			String hex = Integer.toHexString(value);
			// Pads each part to two digits and uppercases it later, so the int 10 prints as 0A;
			// the leading colon is removed below.
			hex = (hex.length()==1?"0"+hex:hex);
			mac += ":"+hex;
		}
		mac = (String) mac.subSequence(1,mac.length());
		mac = mac.toUpperCase();
		
		
		
		}
		return mac;
	}
	
}
