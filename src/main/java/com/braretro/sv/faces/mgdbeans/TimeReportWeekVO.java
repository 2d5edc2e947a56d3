/*
 * One week row of a grid: seven day columns hold hours and possibly their TimeReportVO, the
 * inherited hours keeps their sum, and the row number serves as the id.
 */
package com.braretro.sv.faces.mgdbeans;

import com.braretro.oms.olapi.beans.ClassVO;

import java.util.Calendar;

public class TimeReportWeekVO extends TimeReportVO {

	Double[] hoursweek;

	TimeReportVO trs[];

	public TimeReportWeekVO(int row, Calendar cal, ClassVO trclass) {
		super(cal, trclass);
		this.id=row;
		trs = new TimeReportVO[7];
		hoursweek = new Double[7];
	}

	
	/**
	 * Copies tr's text fields and date parts into this row and puts its hours in column col, from
	 * 0 to 6.
	 */
	public void cloneTR(TimeReportVO tr, int col){
		
		comments = tr.comments;
		unit = tr.unit;
		org = tr.org;
		project = tr.project;
		wbs = tr.wbs;
		
		hoursweek[col] = tr.hours;
		updateHours();
		
		setYear(tr.getYear());
		setMonth(tr.getMonth());
		setWeek(tr.getWeek());
		
		setDay(tr.getDay());
		
	}
	
	public void addTR(int col, TimeReportVO tr) {
		hoursweek[col] = tr.hours;
		updateHours();
		trs[col] = tr;
	}

	/**
	 * Only non-null columns are added: 8.0, null and 4.5 give 12.5.
	 */
	private void updateHours() {
		hours = 0;
		for (Double h : hoursweek) {
			if (h != null)
				hours += h;
		}
	}

	public Double[] getHoursweek() {
		return hoursweek;
	}

	public void setHoursweek(Double[] hoursweek) {
		this.hoursweek = hoursweek;
	}

	/**
	 * Builds a report for column col with id 0, this row's text fields and that column's hours if
	 * set, then registers it through addTR.
	 */
	TimeReportVO createTimeReport(Calendar cal, int col) {
		
		TimeReportVO tr = new TimeReportVO(cal,trclass);

		tr.setId(0);
		tr.setOrg(org);
		tr.setUnit(unit);
		tr.setWbs(wbs);
		tr.setProject(project);

		tr.setComments(comments);

		if (hoursweek != null && hoursweek[col] != null) {
			tr.setHours(hoursweek[col]);
		}

		tr.updateInstance();		
		addTR(col,tr);
		return tr;
	}

	public TimeReportVO[] getTrs() {
		return trs;
	}





}
