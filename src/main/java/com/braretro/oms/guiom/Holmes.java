/*
 * Launches the desktop GUI: main builds a CLGuiom window, places and sizes it to fill the screen,
 * maximizes it, and reports a GuiException in an error dialog.
 */
package com.braretro.oms.guiom;

import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.syslog.LogManager;
import com.braretro.util.Messages;

import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class Holmes extends CLGuiom {

	public Holmes() throws GuiException {
		super();
	}

	public static void main(String[] args) {

		Logger logger = LogManager.getLogger(CLGuiom.class);
		logger.info(Messages.getString("CLGuiom.4")); //$NON-NLS-1$

		try {
			CLGuiom thegui = new CLGuiom();
			thegui.setLocation(0, 0);
			thegui.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			thegui.setVisible(true);
			// Turning always-on-top on and then off around the maximize brings the shown window to
			// the front without leaving it pinned above others.
			thegui.setAlwaysOnTop(true);
			thegui.setExtendedState(JFrame.MAXIMIZED_BOTH);
			thegui.setAlwaysOnTop(false);
		} catch (GuiException e) {
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			e.printStackTrace();
		}

	}

}
