/*
 * Creates calendars with weeks starting on Monday, in which the first week of the year has at
 * least four days. Also moves a calendar back to the first day of its week.
 */
package com.braretro.sv;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MyCalendar {

	MyCalendar() {
	}
	
	public static Calendar newCalendar(){
		GregorianCalendar gc = new GregorianCalendar();
		gc.setFirstDayOfWeek(Calendar.MONDAY);
		gc.setMinimalDaysInFirstWeek(4);
		return gc;
	}
	
	public static Calendar setToFirstOfWeek(Calendar c) {
		int week  = c.get(Calendar.WEEK_OF_YEAR);
		while(c.get(Calendar.WEEK_OF_YEAR) == week) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c;
	}
}
