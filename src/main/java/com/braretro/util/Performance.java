/*
 * Measures wall-clock milliseconds between begin and end and logs the difference with a label at
 * info level.
 */
package com.braretro.util;

import com.braretro.syslog.LogManager;

import org.apache.log4j.Logger;

public class Performance {

	static Logger logger = LogManager.getLogger(Performance.class);

	String id;
	/**
	 * Set by begin and end; end needs an earlier begin, since log unboxes m1.
	 */
	Long m1, m2;

	public Performance(String id) {
		this.id = id;
	}

	public static void log(Long m1, Long m2, String string) {
		// For m1 1000 and m2 1250, this logs a tab, 250, a tab, then the label.
		logger.info("\t" + (m2.longValue() - m1.longValue()) + "\t" + string);
	}

	public static void log(Long m1, Long m2, String string, String string2) {
		logger.info("\t" + (m2.longValue() - m1.longValue()) + "\t" + string + "\t" + string2);
	}

	public void begin() {
		m1 = Long.valueOf(System.currentTimeMillis());
	}

	public void end() {
		m2 = Long.valueOf(System.currentTimeMillis());
		log(m1, m2, id);
	}

	public void end(String msg) {
		m2 = Long.valueOf(System.currentTimeMillis());
		log(m1, m2, id, msg);
	}

}
