/*
 * Starts the GUI: main builds a CLWSGuiom, places it at the screen's top-left corner sized to the
 * full screen, and shows it.
 */
package com.braretro.oms.guiom;

import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.syslog.LogManager;

import java.awt.Toolkit;

import org.apache.log4j.Logger;

/**
 * HolmesEE class is the entry point that sets the main gui.
 */
public class HolmesEE extends CLWSGuiom {

    /**
     * Empty body; the superclass no-arg constructor runs implicitly.
     */
    public HolmesEE () throws GuiException { }

    public static void main (String[] args) {
        
        Logger logger = LogManager.getLogger("com.braretro.oms.guiom.HolmesEE");
        CLWSGuiom thegui;

        logger.info("Starting HOLMES/EE........................");
        
        try {
           logger.info("Creating HOLMES Instance for WS...");
           thegui = new CLWSGuiom();
           logger.info("Finished.");
           thegui.setLocation(0,0);
           // With location 0,0, the toolkit's screen size makes the window fill the primary
           // screen.
           thegui.setSize (Toolkit.getDefaultToolkit().getScreenSize());
           
           thegui.setVisible(true);
        }
        catch (GuiException e) {
             // A GuiException is only printed; main then returns without showing a window.
             e.printStackTrace();
        }
    }
}
