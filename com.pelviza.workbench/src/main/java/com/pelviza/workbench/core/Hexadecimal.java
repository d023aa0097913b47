package com.pelviza.workbench.core;

/**
 * Hexadecimal text of the values the flasher exchanges with the target: addresses, sizes and
 * bytes, read with or without a "0x" prefix and written without it.
 */
public class Hexadecimal {

	/**
	 * "0x40000", "0X40000" and "40000" all give 0x40000; eight digits fill all 32 bits, so
	 * "A0000000" is a negative int with those bits.
	 */
	public static int parseInt(String value) {
		value = value.trim();
		if (value.startsWith("0x") || value.startsWith("0X")) //$NON-NLS-1$ //$NON-NLS-2$
			value = value.substring(2);
		return Integer.parseUnsignedInt(value, 16);
	}

	/** The 32 bits as unsigned hex digits without "0x" or leading zeros: 0x60000 gives "60000". */
	public static String valueOf(int value) {
		return Integer.toHexString(value).toUpperCase();
	}

	/** Two hex digits per byte, in order: {0x0A, (byte) 0xFF} gives "0AFF". */
	public static String valueOf(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes)
			text.append(String.format("%02X", b & 0xFF)); //$NON-NLS-1$
		return text.toString();
	}
}
