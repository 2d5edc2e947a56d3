package com.braretro.util;

/**
 * An access that the security rules deny.
 */
public class SecurityException extends RuntimeException {

	public SecurityException(String message) {
		super(message);
	}
}
