package com.braretro.syslog;

/**
 * A logger that writes trace messages by level (10 debug, 30 info, 40 warn, 50 and up error).
 */
public interface SysLogger {

	void printlog(String method, String message, int level);

	void printlog(String message, int level);
}
