/*
 * Holds static state for services: the shared browser and a single SvcLocator created on first
 * request.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.CLBrowser;

public class SvcPlatform {

  static SvcLocator locator;
  
  static CLBrowser browser;
  
  static CLBrowser getBrowser() { return browser; }
  
  /**
   * Constructor which sets the CLBrowser shared by the services.
   * @param browser
   */
  public SvcPlatform(CLBrowser browser) {
    // Each new instance replaces the browser for all services.
    SvcPlatform.browser = browser;
  }
  
  
  public void init() { }
  
  
  public SvcLocator getSvcLocator() {
    if(locator == null) locator = new SvcLocator();
    return locator;
  }
  
  public static CLBrowser getStaticBrowser( ) {
    return browser;
  }
  
}
