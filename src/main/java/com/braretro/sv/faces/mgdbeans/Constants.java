/*
 * Names the time report table and its column names, plus the status codes a report moves through;
 * as an interface extending DMC it also passes DMC's constants on to implementers.
 */
package com.braretro.sv.faces.mgdbeans;

import com.braretro.omcrm.olapi.DMC;

public interface Constants extends DMC {

	
	public static final String TABLE_TIME_REPORT = "t_time_report";
	
	public static final String FIELD_BUS_UNIT = "bus_unit";
	public static final String FIELD_BUS_ORG = "bus_org";
	public static final String FIELD_COMMENTS = "comments";
	public static final String FIELD_PROJECT = "project";
	public static final String FIELD_WBS = "wbs";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_DAY = "day";
	public static final String FIELD_MONTH = "month";
	public static final String FIELD_YEAR = "year";
	public static final String FIELD_WEEK = "week";
	public static final String FIELD_HOURS = "hours";


	/**
	 * TimeReportVO starts each new report at STATUS_NEW, while loaded reports take the stored
	 * "status" integer.
	 */
	public static final int STATUS_NEW = 0;	
	public static final int STATUS_PENDING_APPROVAL = 2;	
	public static final int STATUS_APPROVED = 3;	
	public static final int STATUS_REJECTED = 4;	
}
