/*
 * JUnit 3 test that logs calendar fields to check the week settings of MyCalendar. It asserts
 * nothing, so it fails only if an exception is thrown.
 */
package com.braretro.sv;

import com.braretro.syslog.LogManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;

public class TRTest extends TestCase {

	/**
	 * Static, so that the static testOne can use it. It is assigned in setUp, which runs before
	 * each test.
	 */
	private static Logger logger;


	public static Test suite() {
		return new TestSuite(TRTest.class);
	}

	protected void setUp() {
		logger = LogManager.getLogger(this.getClass());
		try {
			logger.info("Set Up");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void testOne() {
		Calendar gc = MyCalendar.newCalendar();
		logger.info("GC Date " + gc.getTime());
		logger.info("GC 1st Day Week " + gc.getFirstDayOfWeek());
		logger.info("GC Day of Week " + gc.get(Calendar.DAY_OF_WEEK));
		logger.info("GC Week of Year " + gc.get(Calendar.WEEK_OF_YEAR));
		gc.set(Calendar.DAY_OF_MONTH, 5);
		logger.info("GC Date " + gc.getTime());
		logger.info("GC Day of Week " + gc.get(Calendar.DAY_OF_WEEK));
		logger.info("GC Date " + gc.getTime());
		logger.info("GC Day of Week " + gc.get(Calendar.DAY_OF_WEEK));
		// Clearing the calendar leaves only the year, week and day-of-week fields to fix the date.
		// Day 1 is SUNDAY, which is the last day of a week that starts on Monday.
		gc.clear();
		gc.set(Calendar.YEAR, 2011);
		gc.set(Calendar.WEEK_OF_YEAR, 47);
		gc.set(Calendar.DAY_OF_WEEK, 1);
		// forces the calendar fields to be recomputed
		gc.getTime();
		int dd = gc.get(Calendar.DAY_OF_MONTH);
		
		// This calendar keeps the default locale's week rules, so the same fields can resolve to a
		// different day of the month than gc.
		GregorianCalendar gc2 = new GregorianCalendar();
		gc2.clear();
		gc2.set(Calendar.YEAR, 2011);
		gc2.set(Calendar.WEEK_OF_YEAR, 47);
		gc2.set(Calendar.DAY_OF_WEEK, 1);
		gc2.set(Calendar.HOUR_OF_DAY, 12);
		gc2.getTime();
		int dd2 = gc2.get(Calendar.DAY_OF_MONTH);
		logger.info("GC Date 2011 W47 DOW1" + gc.getTime() + " day:" + dd + "," + dd2);
	}

	public static void main(String[] args) {
		TestRunner.run(suite());
	}	
}
