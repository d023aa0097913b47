package com.pelviza.addp.utils;

/**
 * Converts back and forth between Java's byte and the rest of the world's byte.
 */
public class ByteConversions {
	
	public static int cvInt(byte b) {
		if (b < 0) {
			return 0x100 - Math.abs(b);
		} else {
			return b & 0xFF;
		}
	}
	
	public static int [] cvIntA(byte b[]) {
		int [] ret = new int[b.length];
		
		for (int j=0 ; j<ret.length ; j++) {
			ret[j] = cvInt(b[j]);
		}
		
		return ret;
	}
	
	public static byte cvByte(int b) {
		return (byte)b;
	}
	
	public static byte [] cvByteA(int b[]) {
		byte [] ret = new byte[b.length];
		
		for (int j=0 ; j<ret.length ; j++) {
			ret[j] = cvByte(b[j]);
		}
		
		return ret;
	}
	
	public static String arrayToString(byte b[]) {
		if (b == null) {
			return null;
		}
		
		String r = "( ";
		for (byte bb : b) {
			r += cvInt(bb) + ", ";
		}
		
		return r.substring(0, r.length() - 2) + " )";
	}
	
	/**
	 * Element-by-element comparison of two byte arrays.
	 * 
	 * @param here byte array.
	 * @param there byte array.
	 * @return true if two streams are identical.
	 */
	public static boolean isEqual(byte [] here, byte [] there) {
		if (here == null && there == null) {
			return true;
		}
		
		if (here == null || there == null) {
			return false;
		}
		
		if (here.length != there.length) {
			return false;
		}
		
		for (int j=0 ; j<here.length ; j++) {
			if (here[j] != there[j]) {
				return false;
			}
		}
		
		return true;
	}
}
