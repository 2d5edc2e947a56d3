/*
 * Holds one time report entry as plain fields plus a Calendar for its date, and mirrors them into
 * a store Instance of the given class. updateInstance copies every field into the instance,
 * including year, month, day and week taken from the calendar, and getInstance runs it first so
 * the returned instance is current. The loading constructor reads the fields back from a stored
 * instance, rebuilds the calendar from its year, month and day, and rejects records whose stored
 * week differs. The calendar is the caller's own object, so date setters here and changes made
 * outside affect each other.
 */
package com.braretro.sv.faces.mgdbeans;

import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;

import java.util.Calendar;
import java.util.Date;

public class TimeReportVO {
	
	

	long id;

	String unit;
	String org;
	String wbs;
	String project;
	String comments;
	Date date;
	
	double hours;
	
	int status;


	Instance inst;
	ClassVO trclass;
	Calendar cal;

	public TimeReportVO(Calendar c, ClassVO trclass) {
		this.trclass = trclass;
		this.cal = c;
		
		// This runs before the text fields get "", so the new instance holds null for them until
		// the next updateInstance or getInstance.
		updateInstance();
		
		unit = "";
		org ="";
		wbs = "";
		comments = "";
		
		status = Constants.STATUS_NEW;
		hours = 0;
	}

	public TimeReportVO(Calendar c, ClassVO trclass, Instance inst) throws DataException {
		this(c, trclass);
		this.inst = inst;

		id = inst.getId();

		// The stored hours and status must be non-null, because unboxing a null Double or Integer
		// throws.
		hours = (Double) inst.getValue(Constants.FIELD_HOURS);

		unit = (String) inst.getValue(Constants.FIELD_BUS_UNIT);
		org = (String) inst.getValue(Constants.FIELD_BUS_ORG);
		project = (String) inst.getValue(Constants.FIELD_PROJECT);
		wbs = (String) inst.getValue(Constants.FIELD_WBS);
		comments = (String) inst.getValue(Constants.FIELD_COMMENTS);
		date = (Date) inst.getValue(Constants.FIELD_DATE);

		Integer year = (Integer) inst.getValue(Constants.FIELD_YEAR);
		Integer month = (Integer) inst.getValue(Constants.FIELD_MONTH);
		Integer day = (Integer) inst.getValue(Constants.FIELD_DAY);
		Integer week = (Integer) inst.getValue(Constants.FIELD_WEEK);
		
		status = (Integer) inst.getValue("status");

		cal.clear();
		// Calendar months are zero based: a stored month of 3 becomes 2 here, and getMonth adds
		// the 1 back.
		cal.set(year, month - 1, day);

		int dow = cal.get(Calendar.DAY_OF_WEEK);

		int calWeek = cal.get(Calendar.WEEK_OF_YEAR);
		
		
		// WEEK_OF_YEAR follows the calendar's first-day-of-week settings, so the stored week must
		// have been computed the same way.
		if (calWeek != week) {
			throw new DataException("TR is not valid: Week "+week+" ; expected "+cal.get(Calendar.WEEK_OF_YEAR));
		}
	}

	public Instance getInstance() {
		updateInstance();
		return inst;
	}

	public void updateInstance() {
		if (inst == null) {
			inst = new DataInstance(trclass);
		}
		
		inst.setId(id);

		inst.setValue(Constants.FIELD_HOURS, hours);

		inst.setValue(Constants.FIELD_BUS_UNIT, getUnit());
		inst.setValue(Constants.FIELD_BUS_ORG, getOrg());
		inst.setValue(Constants.FIELD_PROJECT, getProject());
		inst.setValue(Constants.FIELD_WBS, getWbs());
		inst.setValue(Constants.FIELD_COMMENTS, getComments());
		inst.setValue(Constants.FIELD_DATE, getDate());

		inst.setValue(Constants.FIELD_YEAR, getYear());
		inst.setValue(Constants.FIELD_MONTH, getMonth());
		inst.setValue(Constants.FIELD_DAY, getDay());
		inst.setValue(Constants.FIELD_WEEK, getWeek());
		
		inst.setValue("status", status);
		
		

	}

	public double getHours() {
		return hours;
	}

	/**
	 * This setter and setComments also write straight into the instance; the other setters wait
	 * for updateInstance.
	 */
	public void setHours(double hours) {
		this.hours = hours;
		inst.setValue(Constants.FIELD_HOURS, hours);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
		inst.setValue(Constants.FIELD_COMMENTS, comments);
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getWbs() {
		return wbs;
	}

	public void setWbs(String wbs) {
		this.wbs = wbs;
	}
	
	/**
	 * Reports in the same week with equal text fields share a key whatever their day; null fields
	 * appear as "null" in the hashed string.
	 */
	public Integer getKey(){
		String s = org+"."+unit+"."+wbs+"."+project+".."+comments+"."+cal.get(Calendar.WEEK_OF_YEAR);
		return new Integer(s.hashCode());
	}

	public Date getDate() {
		return cal.getTime();
	}

	public int getDay() {
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public void setDay(int day) {
		cal.set(Calendar.DAY_OF_MONTH, day);
	}
	public int getDow() {
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public void setDow(int dow) {
		cal.set(Calendar.DAY_OF_WEEK, dow);
	}


	public int getMonth() {
		return cal.get(Calendar.MONTH) + 1;
	}

	public void setMonth(int month) {
		cal.set(Calendar.MONTH, month - 1);
	}

	public int getWeek() {
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	public void setWeek(int week) {
		cal.set(Calendar.WEEK_OF_YEAR, week);
	}

	public int getYear() {
		return cal.get(Calendar.YEAR);
	}

	public void setYear(int year) {
		cal.set(Calendar.YEAR, year);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// date is set only by the loading constructor, so new reports print null here.
		sb.append("[" + id + "] " + "Date: ");
		sb.append(date);
		sb.append("(Date ");
		sb.append(getDay());
		sb.append("/");
		sb.append(getMonth());
		sb.append("/");
		sb.append(getYear());
		sb.append("  Week ");
		sb.append(getWeek());
		sb.append("-");
		sb.append(getDow());
		
		return sb.toString();
	}

	public Calendar getCalendar() {
		return cal;
	}
}
