package com.braretro.oms.guiom;

import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.util.Messages;

import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 *  Entry point that starts the Holmes GUI
 *  in full screen.
 *
 */
public class Holmes extends CLGuiom {

  public Holmes() throws GuiException {
    super();
  }

  public static void main(String[] args) {

    // Initialize the logging
    Logger log = Logger.getLogger(CLGuiom.class);
    log.info(Messages.getString("CLGuiom.4")); //$NON-NLS-1$
    CLGuiom thegui;

    try {
      thegui = new CLGuiom();
      thegui.setLocation(0, 0);
      // Origin 0,0 with the toolkit's screen size makes the frame fill the screen, e.g. 1920x1080
      // on such a display.
      thegui.setSize(Toolkit.getDefaultToolkit().getScreenSize());
      thegui.setVisible(true);
      // Bring the window to the front and maximize it
      thegui.setAlwaysOnTop(true);
      thegui.setExtendedState(Frame.MAXIMIZED_BOTH);
      // Dropped right after raising, so the window comes to the front once but other windows can
      // still cover it.
      thegui.setAlwaysOnTop(false);
    } catch (GuiException e) {
      // Show Error Dialog
      JOptionPane.showMessageDialog(null, e
          .getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
      e.printStackTrace();
    } 
  }

}
