/*
 * Reports a module whose initialize step failed, keeping the cause.
 */
package com.braretro.modules;

public class ModuleInitializeException extends Exception {

	public ModuleInitializeException(String message, Throwable cause) {
		super(message, cause);
	}
}
