/*
 * Known four-byte message cookies. The lookup compares only the given bytes, so a shorter array
 * matches the first constant it prefixes.
 */
package com.pelviza.addp.devices;

public enum MagicCookie {
	DIGI(new byte[]{0x44,0x49,0x47,0x49}),NETSILICON(new byte[]{0x44,0x56,0x4b,0x54});
	
	private byte[] cookie;
	MagicCookie(byte[] cookie)
	{
		this.cookie=cookie;
	}
	public byte[] getValue()
	{
		return cookie;
	}
	public static MagicCookie getMagicCookieByBytes(byte[] bytes) throws IllegalMagicCookie
	{
		outter:for(MagicCookie c:MagicCookie.values())
		{
			for(int i=0;i<bytes.length;i++)
			{
				if(bytes[i]!=c.cookie[i])
					continue outter;
				
			}
			return c;
			
		}
		throw new IllegalMagicCookie();
		
	}
}
