/*
 * Checked exception that carries only a message string, with no cause attached.
 */
package com.braretro.oms.olapi.internal;

public class AuthenticationException extends Exception {

	public AuthenticationException(String msg) {
		super(msg);
	}

}
