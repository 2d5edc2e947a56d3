/*
 * Checked exception carrying an optional message and an optional underlying cause.
 */
package com.braretro.oms.exchange;

public class DataExchangeException extends Exception {
  public DataExchangeException() {
  }
  public DataExchangeException(String msg) {
    super(msg);
  }
  public DataExchangeException(String msg, Throwable t) {
    super(msg, t);
  }
  /**
   * The message defaults to the cause's toString, or null when the cause is null.
   */
  public DataExchangeException(Throwable t) {
    super(t);
  }
  public static void main(String[] args) {
  }
}
