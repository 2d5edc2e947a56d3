package com.braretro.swing;

import com.braretro.oms.guiom.rbac.DefaultControlAccessImpl;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

/**
 * A text field holding a date and time, written as yyyy-MM-dd HH:mm:ss. A date alone
 * (yyyy-MM-dd) is also accepted. While empty it shows the pattern in gray. Text that does not
 * parse is shown in red and gives no date.
 */
public class DateTimeField extends JTextField implements UIDataControl, FocusListener {

	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private int accessMode;

	public DateTimeField() {
		super();
		addFocusListener(this);
		showPattern();
	}

	private void showPattern() {
		setForeground(Color.GRAY);
		setText(PATTERN);
	}

	/**
	 * The date in the field, or null when it is empty or does not parse.
	 */
	public Date getDate() {
		String s = getText() == null ? "" : getText().trim();
		if (s.length() == 0 || s.equals(PATTERN))
			return null;
		try {
			return new Timestamp(parse(s).getTime());
		}
		catch (ParseException e) {
			setForeground(Color.RED);
			return null;
		}
	}

	/**
	 * Shows the date; null empties the field.
	 */
	public void setDate(Date date) {
		if (date == null) {
			showPattern();
			return;
		}
		setForeground(Color.BLACK);
		setText(new SimpleDateFormat(PATTERN).format(date));
	}

	private static Date parse(String s) throws ParseException {
		DateFormat full = new SimpleDateFormat(PATTERN);
		full.setLenient(false);
		try {
			return parseWhole(full, s);
		}
		catch (ParseException e) {
			DateFormat day = new SimpleDateFormat(DATE_PATTERN);
			day.setLenient(false);
			return parseWhole(day, s);
		}
	}

	private static Date parseWhole(DateFormat f, String s) throws ParseException {
		ParsePosition pos = new ParsePosition(0);
		Date d = f.parse(s, pos);
		if (d == null)
			throw new ParseException(s, pos.getErrorIndex());
		if (s.substring(pos.getIndex()).trim().length() > 0)
			throw new ParseException(s, pos.getIndex());
		return d;
	}

	public Object getValue() {
		return getDate();
	}

	/**
	 * Takes a Date, or a String in one of the accepted patterns; anything else empties the field.
	 */
	public void setValue(Object value) {
		if (value instanceof Date) {
			setDate((Date) value);
		}
		else if (value instanceof String && ((String) value).length() > 0) {
			try {
				setDate(parse((String) value));
			}
			catch (ParseException e) {
				setForeground(Color.RED);
				setText((String) value);
			}
		}
		else {
			setDate(null);
		}
	}

	public int getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(int mode) {
		accessMode = mode;
		DefaultControlAccessImpl.setAccessMode(this, mode);
	}

	/**
	 * The gray pattern is cleared when the user enters the field.
	 */
	public void focusGained(FocusEvent e) {
		if (PATTERN.equals(getText())) {
			setText("");
			setForeground(Color.BLACK);
		}
	}

	/**
	 * On leaving, the text is checked: a valid date is rewritten in the full pattern, an empty
	 * field shows the pattern again and wrong text turns red.
	 */
	public void focusLost(FocusEvent e) {
		String s = getText() == null ? "" : getText().trim();
		if (s.length() == 0) {
			showPattern();
			return;
		}
		try {
			setDate(parse(s));
		}
		catch (ParseException ex) {
			setForeground(Color.RED);
		}
	}
}
