package com.braretro.oms.olapi;

/**
 * Unchecked: getListByName reports a missing list as null, and callers may still catch this.
 */
public class ListNotFoundException extends RuntimeException {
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
