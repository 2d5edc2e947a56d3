package com.braretro.oms.guiom;

import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.syslog.LogManager;

import java.awt.Toolkit;

import org.apache.log4j.Logger;

/**
 * Main class that starts a CLWSGuiom sized to fill the screen.
 *
 */
public class HolmesEE extends CLWSGuiom {

	public HolmesEE() throws GuiException {
		super();
	}

	
	
	/**
	 * This handles any name value pairs that are sent in as arguments and  
	 *   sets each of them as a system property.
	 * @param args Command line arguments that may be passed in
	 */
	private static void parseArguments(String[] args) {
		for(String arg: args) {
			if(arg != null && arg.contains("=")) {
				// Only the text between the first and second '=' becomes the value, so "a=b=c"
				// sets a to "b".
				String[] tokens = arg.split("=", -1);
				System.setProperty(tokens[0],tokens[1]);
			}
		}
	}

	
	
	/**
	 * Applies the arguments as system properties and shows the GUI.
	 * @param args Any command line arguments from the runtime
	 */
	public static void main(String[] args) {

		Logger logger = LogManager.getLogger(HolmesEE.class.getName());
		logger.info("Starting HOLMES/EE........................");
		
		// Properties are set before the GUI is constructed, so its constructor can read them.
		parseArguments(args);
		
		try {

			logger.info("Creating HOLMES Instance for WS...");
			CLWSGuiom thegui = new CLWSGuiom();
			logger.info("Finished.");

			// Anchor at the top-left so the screen-sized window fills the display.
			thegui.setLocation(0, 0);
			thegui.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			thegui.setVisible(true);

		} catch (GuiException e) {
			// On failure no window is shown and main simply returns.
			e.printStackTrace();
		}

	} // end: public static void main(String[] args)

	
	
} // end: public class HolmesEE
