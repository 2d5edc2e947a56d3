/*
 * Checked exception for connection failures, built from either a wrapped cause or a plain message.
 */
package com.braretro.oms.dbh;

public class ConnectionException extends Exception {

	public ConnectionException(Exception e) {
		super(e);
	}

	public ConnectionException(String message) {
		super(message);
	}

	public static void main(String[] args) {

	}

}
