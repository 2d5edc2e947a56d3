package com.braretro.oms.olapi;

/**
 * This is a checked exception, so callers must catch or declare it.
 */
public class ListNotFoundException extends Exception {
    public ListNotFoundException() {
    }

    public ListNotFoundException(String message) {
        super(message);
    }

    public ListNotFoundException(Throwable cause) {
        super(cause);
    }

    public ListNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

}
