/*
 * Checked exception used by the process manager and its groups, usually wrapping a lower-level
 * cause.
 */
package com.braretro.pm;

public class PMException extends Exception {
	public PMException() {
	}

	public PMException(String message) {
		super(message);
	}

	public PMException(String message, Throwable cause) {
		super(message, cause);
	}

	public PMException(Throwable cause) {
		super(cause);
	}

	public static void main(String[] args) {

	}

}
