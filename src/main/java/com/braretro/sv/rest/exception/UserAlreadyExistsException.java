/*
 * Checked exception with no state of its own; its constructors pass an optional message and cause
 * straight to Exception, so callers must declare or catch it.
 */
package com.braretro.sv.rest.exception;

public class UserAlreadyExistsException extends Exception {
    public UserAlreadyExistsException(){
        super();
    }

    public UserAlreadyExistsException(String msg) {
        super(msg);
    }

    public UserAlreadyExistsException(Throwable cause) {
        super(cause);
    }

    public UserAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
