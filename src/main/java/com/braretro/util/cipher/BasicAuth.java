package com.braretro.util.cipher;

/**
 * HTTP Basic authentication header ("Basic " + base64 of "user:password").
 */
public class BasicAuth {

	/**
	 * @return {user, password} (only the first colon separates them), or null when the header
	 *         is missing or not of the Basic form
	 */
	public static String[] decode(String header) {
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6))
			return null;
		try {
			String clear = new String(Base64.decode(header.substring(6).trim()), "UTF-8");
			String[] lap = clear.split(":", 2);
			return lap.length == 2 ? lap : null;
		} catch (Exception e) {
			return null;
		}
	}
}
