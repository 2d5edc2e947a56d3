/*
 * Thrown by SvcLocator when it cannot supply a service.
 */
package com.braretro.oms.blapi;

public class ServiceNotFoundException extends Exception {

  public ServiceNotFoundException(String s) {
    super(s);
  }
  
}
