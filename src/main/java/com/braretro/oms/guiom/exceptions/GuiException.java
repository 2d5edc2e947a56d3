/*
 * A checked exception with no state of its own; each constructor hands its optional message and
 * cause straight to Exception.
 */
package com.braretro.oms.guiom.exceptions;

public class GuiException extends Exception {

    public GuiException() {
		super();
	}

	public GuiException(String mesg) {
		super(mesg);
	}

	public GuiException(String mesg, Throwable cause) {
		super(mesg, cause);
	}

	public GuiException(Throwable cause) {
		super(cause);
	}

	public static void main(String[] args) {

    }
}
