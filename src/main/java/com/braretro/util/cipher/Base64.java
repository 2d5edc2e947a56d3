package com.braretro.util.cipher;

/**
 * Base64 encoding of bytes (RFC 2045 alphabet); decode skips line breaks and spaces.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
