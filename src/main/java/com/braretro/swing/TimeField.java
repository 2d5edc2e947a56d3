/*
 * A text field that accepts only digits and colons and converts between its text and a Date in
 * HH:MM:SS form. Parsing prepends "1/1/2000 " to the text and uses Date.parse, so the returned
 * Dates fall on that day in local time.
 */
package com.braretro.swing;

import java.util.Date;

public class TimeField extends IosTextField {
	public static final int DEFAULT_LENGTH=5;
	public static final String TIME_CHARSET="0123456789:";
	public TimeField() {
		this(DEFAULT_LENGTH);
	}
	public TimeField(int cols) {
		super(cols,TIME_CHARSET);
		
	}
	public TimeField(boolean _autoFormat, boolean _keepFocus) {
		this(DEFAULT_LENGTH, _autoFormat,_keepFocus);
	}
	public TimeField(int cols, boolean _autoFormat, boolean _keepFocus) {
		super(cols,TIME_CHARSET, _autoFormat,_keepFocus);
	}
	
	public void setValue(Date d) {
		setTime(d);
	}

	public Date getValue(Date d) {
		return getTime();
	}	
	public void setTime(Date d){
		if(d==null){
			setText(null);
			return;
		}
		// Each part is zero-padded, so 9:05:03 becomes "09:05:03".
		int hours=d.getHours();
		int minutes=d.getMinutes();
		int seconds=d.getSeconds();
		String sTime=hours<10?"0":"";
		sTime+=hours+":";
		sTime+=minutes<10?"0":"";
		sTime+=minutes+":";
		sTime+=seconds<10?"0":"";
		sTime+=seconds;
		setText(d == null ? null : sTime);
	}
	public Date getTime(){
		String tm=getFormatedText();
		try{
			// Empty formatted text gives null, and unparseable text is printed and also gives
			// null.
			if(tm==null)
				return null;
			else
				return new Date(Date.parse("1/1/2000 "+tm));
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Normalises the typed text: blank becomes null text, and "9:05" is re-rendered as "09:05:00".
	 * It returns false only when parsing throws; null text returns true unchanged.
	 */
	public boolean formatValue(){
			String tm=getNullText();
			try {
				if(tm!=null)
					if(tm.trim().length()==0)
						setText(null);
					else
						setTime(new Date(Date.parse("1/1/2000 "+tm)));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
	}
	


}
