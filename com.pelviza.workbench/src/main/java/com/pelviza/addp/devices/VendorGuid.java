/*
 * Known 16-byte vendor GUIDs, with a lookup from raw bytes.
 */
package com.pelviza.addp.devices;

public enum VendorGuid {
	NETSILICON(new byte[]{ (byte) 0xBF, 0x6D, (byte) 0xB4, 0x09,
			                (byte) 0xC8, 0x3D, 0x44,(byte) 0xA3,
			                (byte) 0xA3, 0x6D, 0x21, 0x79,
			                0x7D, 0x2F, 0x73, (byte) 0xF9,}), 
    DIGI(new byte[]{(byte) 0xFB, (byte) 0xB2, 0x4A, 0x71, 
    				(byte) 0x1F, (byte) 0xF7,0x4A, (byte) 0xDE,
    				(byte) 0xF5, 0x4D, 0x3B,0x1F,
    				(byte) 0xB2, 0x4D, 0x29, 0x41,}),
	INSIDE(new byte[]{ (byte) 0xE3, 0x4E, 0x79, (byte) 0xD8, 
			0x1C, 0x5D, 0x40,(byte) 0xA1,
			(byte) 0xE6, 0x0A, 0x33,(byte) 0xB9,
			(byte) 0xEE,(byte) 0xF7,(byte) 0x88,0x37}),
		EMBRACE(new byte[] {(byte) 0xE4,0x2A,0x6F,0x12,
			(byte) 0xB2,0x12,0x4E,0x05,
			(byte) 0xFB,0x6C,0x2F,(byte) 0x9C,
			(byte) 0x8B,0x28,(byte) 0xAD,0x59,});
	/**
	 * Package-private, unlike the field in MagicCookie, so code in the same package can read it
	 * directly.
	 */
	byte[] guid;
	
	VendorGuid(byte[] guid)
	{
		this.guid=guid;
	}
	
	public byte[] getValue()
	{
		return guid;
	}
	
	public static VendorGuid guidFromId(byte[] vendorGuid) throws IllegalVendor
	{
		// Constants are tried in declaration order and compared over the input's length only, so a
		// shorter input returns the first one it prefixes; no match throws IllegalVendor.
		outter:for(VendorGuid c:VendorGuid.values())
		{

			for(int i=0;i<vendorGuid.length;i++)
			{
				if(vendorGuid[i]!=c.guid[i])
					continue outter;
				
			}
			return c;
			
		}
		throw new IllegalVendor();
	}
	
	
}
