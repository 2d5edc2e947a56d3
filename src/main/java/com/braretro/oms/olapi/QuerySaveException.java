/*
 * Checked exception whose single constructor carries only a message string, without a cause.
 */
package com.braretro.oms.olapi;

public class QuerySaveException extends Exception {
    public QuerySaveException(String s) {
        super(s);
    }

}
