package com.pelviza.addp.utils;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of strings, as the RCI Basic authorization header wants it.
 */
public class Base64 {

	/**
	 * Encodes the UTF-8 bytes of the string; with breakLines the text is cut into lines of 76
	 * characters, otherwise it is one line.
	 */
	public static String encodeString(String s, boolean breakLines) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		if (breakLines)
			return java.util.Base64.getMimeEncoder().encodeToString(bytes);
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
