package com.braretro.syslog;

import org.apache.log4j.Logger;

/**
 * Hands out the log4j loggers of the application.
 */
public class LogManager {

	public static Logger getLogger(Class c) {
		return Logger.getLogger(c);
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}
