/*
 * Checked exception that can only be created with a message.
 */
package com.braretro.oms.exchange;

public class DataImportException extends Exception {
  public DataImportException(String msg) {
    super(msg);
  }
}
