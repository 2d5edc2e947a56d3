package com.braretro.system;

/**
 * Tells the operating system the program runs on, from the os.name property.
 */
public class OSValidator {

	private static String os() {
		return System.getProperty("os.name").toLowerCase();
	}

	public static boolean isWindows() {
		return os().indexOf("win") >= 0;
	}

	public static boolean isMac() {
		return os().indexOf("mac") >= 0;
	}

	public static boolean isUnix() {
		String os = os();
		return os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0 || os.indexOf("aix") >= 0;
	}

	public static boolean isSolaris() {
		return os().indexOf("sunos") >= 0;
	}
}
