package com.braretro.oms.olapi;

/**
 * Data that does not fit what the model expects.
 */
public class DataException extends Exception {

	public DataException(String message) {
		super(message);
	}
}
