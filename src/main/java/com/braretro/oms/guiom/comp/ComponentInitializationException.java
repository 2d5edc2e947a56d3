package com.braretro.oms.guiom.comp;

/**
 * Thrown when a UIComponent cannot be prepared for its property.
 */
public class ComponentInitializationException extends Exception {

	public ComponentInitializationException(Throwable cause) {
		super(cause);
	}
}
