/*
 * Package-private checked exception that only passes a message to Exception.
 */
package com.braretro.oms.guiom.exceptions;

class ModelException extends Exception{

    public ModelException(String mesg) {
        super(mesg);        
    }
}
