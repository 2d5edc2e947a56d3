/*
 * Routes messages to log4j loggers: the static methods write through one shared logger for Log,
 * while each instance logs through a logger named by an object's class or a given name, choosing
 * the level from a number.
 */
package com.braretro.syslog;

import org.apache.log4j.Logger;

/**
 * The level arguments are unused. The static methods always log through the logger for Log itself,
 * and ignore the method argument.
 */
public class Log implements SysLogger {
	Logger logger;
	static Logger classlogger = LogManager.getLogger(Log.class);
	
	public Log(Object obj, int level) {
		logger = LogManager.getLogger(obj.getClass());
	}
	
	public Log(int level, String classname) {
		logger = LogManager.getLogger(classname);
	}

	public static void debug(String string) {
		classlogger.debug(string);
	}

	public static void info(String string, String method) {
		classlogger.info(string);
	}

	public static void warn(String string, String method) {
		classlogger.warn(string);
	}

	public static void warn(String string) {
		classlogger.warn(string);
	}

	public static void error(String string) {
		classlogger.error(string);
	}

	public static void error(String method, String string) {
		classlogger.error(method + ":" + string);
	}

	public void printlog(String method, String message, int level) {
		printlog(method + ":" + message, level);
	}

	/**
	 * 50 and up logs as error, 40 to 49 as warn, 30 to 39 as info, and anything lower as debug, so
	 * a level of 45 logs as warn.
	 */
	public void printlog(String message, int level) {
		if (level >= 50)
			logger.error(message);
		else if (level >= 40)
			logger.warn(message);
		else if (level >= 30)
			logger.info(message);
		else
			logger.debug(message);
	}
}
