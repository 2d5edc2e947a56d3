package com.braretro.oms.olapi.internal;

/**
 * This class just represents a Generic API Exception
 */
public class DataModelException extends Exception {

	/**
	 * @param text the error message
	 */
	public DataModelException(String text) {
		super(text);
	}

	/**
	 * @param sqle the underlying exception
	 */
	public DataModelException(Exception sqle) {
		// The given exception becomes the cause of this one.
		super(sqle);
	}
}
