package com.braretro.exceptions;

/**
 * Thrown when a handler cannot be invoked.
 */
public class InvocationException extends Exception {

	public InvocationException(String message) {
		super(message);
	}
}
