/*
 * Checked service failure whose constructors are protected.
 */
package com.braretro.oms.blapi;

public class ServiceException extends Exception {
	
  protected ServiceException() {}
  protected ServiceException(String message) {
    super(message);
  }
	
}
