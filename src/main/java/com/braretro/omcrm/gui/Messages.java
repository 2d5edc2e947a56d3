/*
 * Resolves GUI text keys against a resource bundle kept in a shared static field.
 */
package com.braretro.omcrm.gui;

import java.util.ResourceBundle;

public class Messages extends com.braretro.util.Messages {
  private static final String BUNDLE_NAME = "com.braretro.omcrm.gui.messages"; //$NON-NLS-1$

  protected static ResourceBundle rsrc;

  public static String getString(String key) {
    try {
      rsrc = initResource(rsrc, BUNDLE_NAME);
    }
    catch (Exception e) {
      e.printStackTrace();
      // If loading fails, a key such as title returns !title! so the missing text shows on screen.
      return '!' + key + '!';      
    }
    return getString(rsrc, key);
  }
}
