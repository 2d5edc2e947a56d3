/*
 * Starts the GUI by constructing a CLWSGuiom rather than a HolmesEE, logging before and after,
 * then shows it at the screen origin; a GuiException is only printed.
 */
package com.braretro.oms.guiom;

import com.braretro.oms.guiom.exceptions.GuiException;

import java.awt.Toolkit;

import org.apache.log4j.Logger;

public class HolmesEE extends CLWSGuiom {

  public HolmesEE() throws GuiException {
    super();
  }

  public static void main(String[] args) {
    

    // Initialize the logging
    Logger log = Logger.getLogger("com.braretro.oms.guiom.HolmesEE");
    log.info("Starting HOLMES/EE........................");
    CLWSGuiom thegui;
    
    try {
      log.info("Creating HOLMES Instance for WS...");
      thegui = new CLWSGuiom();
      log.info("Finished.");
      thegui.setLocation(0, 0);
      // Sized to the whole screen, but never maximized.
      thegui.setSize(Toolkit.getDefaultToolkit().getScreenSize());
      thegui.setVisible(true);
    } catch (GuiException e) {
      e.printStackTrace();
    } 
  }

}
