package com.braretro.oms.olapi;

/**
 * A query tree that cannot be built or run.
 */
public class QueryTreeException extends Exception {

	public QueryTreeException(String message) {
		super(message);
	}
}
