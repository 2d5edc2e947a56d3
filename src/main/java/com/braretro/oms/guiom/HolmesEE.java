/*
 * Starts the web-service GUI variant: main copies key=value arguments into system properties,
 * applies any logger-prefixed properties as log4j levels, then builds a CLWSGuiom window sized to
 * the screen. A GuiException is only printed as a stack trace.
 */
package com.braretro.oms.guiom;

import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.syslog.LogManager;

import java.awt.Toolkit;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HolmesEE extends CLWSGuiom {

	private static Logger logger;

	static {
		logger = LogManager.getLogger("com.braretro.oms.guiom.HolmesEE");
	}


	public HolmesEE() throws GuiException {
		super();
	}

	private static void parseArguments(String[] args) {

		for (String arg : args) {
			if (arg == null || !arg.contains("=")) continue;
			// The -1 limit keeps a trailing empty value, so "a=" sets a to the empty string; only
			// the first two tokens are used, so "a=b=c" sets a to b.
			String[] tokens = arg.split("=", -1);
			System.setProperty(tokens[0], tokens[1]);
		}

	}

	/**
	 * Example: "logger.com.braretro=DEBUG" sets logger "com.braretro" to DEBUG; unknown levels become
	 * WARN.
	 */
	private static void setLoggingLevels() {

		Properties p = System.getProperties();

		Level defaultLevel = Level.WARN;

		for (Object k : p.keySet()) {
			try {
				if (k.toString().startsWith("logger")) {
					// skip the "logger" prefix and its separator
					String loggerName = k.toString().substring(7);
					String level = (String) p.get(k);

					Logger.getLogger(loggerName).setLevel(Level.toLevel(level, defaultLevel));
				}
			} catch (Exception e) {
			}
		}

	}

	public static void main(String[] args) {

		parseArguments(args);
		// Must run after parseArguments so that logger levels given on the command line are
		// already system properties.
		setLoggingLevels();

		logger.info("Starting HOLMES/EE........................");
		try {
			logger.info("Creating HOLMES Instance for WS...");
			CLWSGuiom thegui = new CLWSGuiom();
			logger.info("Finished.");
			thegui.setLocation(0, 0);
			thegui.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			thegui.setVisible(true);
		} catch (GuiException e) {
			e.printStackTrace();
		}

	}

}
