package com.braretro.util;

/**
 * A configuration could not be read or is not valid.
 */
public class ConfigException extends Exception {

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(Throwable cause) {
		super(cause);
	}

	public ConfigException() {
		super();
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
