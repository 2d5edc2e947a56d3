package com.braretro.util;

import java.security.SecureRandom;

/**
 * Small helpers shared by the services.
 */
public class Tools {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A string of length characters drawn from upper-case letters and digits, e.g. "Q7K2ZD".
	 */
	public static String getRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		return sb.toString();
	}
}
