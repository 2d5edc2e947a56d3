package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.rbac.DefaultControlAccessImpl;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.swing.DateChooser;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public abstract class AbstractTimeField extends JTextField implements MouseListener, FocusListener, UIComponent {
	
	private boolean clockEnabled;
	/**
	 * One chooser is shared by every field, so the clock setting is applied again before each
	 * select.
	 */
	private final static DateChooser DATE_CHOOSER = new DateChooser((JFrame) null, "Select Date");
	private Date date;
	
	int mode;
	abstract DateFormat getDateFormat();
	abstract String getStringDateFormat();

	/**
	 * Creates a new field with the given date, or showing the date format
	 * pattern if <code>null</code>.
	 *
	 * @see	 #AbstractTimeField(java.util.Date,boolean)
	 */
	public AbstractTimeField(final Date date) {
		this(date, true);
	}

	/**
	 * Creates a new field with the given date. If <code>null</code> the
	 * date format pattern is shown in gray.
	 *
	 * @param	date	date to fill in.
	 * @param	time	not used.
	 *
	 */
	public AbstractTimeField(final Date date, final boolean time) {
		super();
		// The abstract format methods are called here, before subclass fields are initialised, so
		// implementations must not rely on instance state.
		if (date == null) {
			setForeground(Color.GRAY);
			setText(getStringDateFormat());
		} else {
			setText(getDateFormat().format(date));
		}
		addMouseListener(this);
		addFocusListener(this);
		this.date = date;

	}

	/**
	 * Creates a new field without a date.
	 *
	 * @see #AbstractTimeField(java.util.Date)
	 */
	public AbstractTimeField() {
		this(null);
	}

	/**
	 * Allows the user to modify the date content.
	 */
	public void mouseClicked(final MouseEvent e) {
		if (e.getClickCount() == 2) {
			try {
				// Parses any typed text first so the chooser opens on it. Otherwise it opens on
				// the current date.
				setDate(getText());
			} catch (Exception ex) {
				//ignore
			}
			
			if (date == null)
				date = getCurrentDate();
			
			DATE_CHOOSER.setClockEnabled(isClockEnabled());
			Date newDate = DATE_CHOOSER.select(date);
			if (newDate == null)
				return;
			setDate(new Date(newDate.getTime()));
		}
	}
	
	abstract Date getCurrentDate();
	public void mousePressed(final MouseEvent e) {

	}

	public void mouseReleased(final MouseEvent e) {

	}

	public void mouseEntered(final MouseEvent e) {

	}

	public void mouseExited(final MouseEvent e) {

	}



	/**
	 * Retrieves the date.
	 */
	public Date getDate() {
		// The text is re-parsed on every call, so unparsable text, including the gray pattern,
		// yields null. Without the clock a java.sql.Date with the same millisecond value is
		// returned.
		try {
			setDate(getText());
		} catch (Exception e) {
			return null;
		}
		if (isClockEnabled())
			return date;
		else
			return new java.sql.Date(date.getTime());
	}

	/**
	 * Changes the date.
	 */
	public void setDate(final Date date) {
		// Null is ignored, so the previous date and text stay.
		if (date == null)
			return;
		final Date old = this.date;
		this.date = date;
		setText(getDateFormat().format(date));
		setForeground(Color.BLACK);
		firePropertyChange("date", old, date);
	}

	/**
	 * Tries this field's format, then the DateField, DateTimeField and TimestampField formats. The
	 * first that parses wins, and only the last ParseException propagates. DateFormat.parse
	 * accepts a leading match, so a format matching a prefix of the text wins over a later, fuller
	 * one.
	 */
	public void setDate(String s) throws ParseException {
		try {
			setDate(getDateFormat().parse(s));
		} catch (ParseException px) {
			try{
				setDate(DateField.DATE_FORMAT.parse(s));	
			}
			catch (ParseException p1) {
				try {
					setDate(DateTimeField.DATE_FORMAT.parse(s));	
				}
				catch (ParseException p2) {
					try {
						setDate(TimestampField.DATE_FORMAT.parse(s));	
					}
					catch (ParseException p3) {
						throw p3;
					}
				}
			}
		}
	}

	/**
	 * When focus is gained the date format placeholder is cleared.
	 */
	public void focusGained(final FocusEvent e) {
		if (getText() != null && getText().equals(getStringDateFormat())) {

			setText("");
		}
	}

	public void focusLost(final FocusEvent e) {
		try {
			setDate(getText());
		} catch (ParseException ex) {
			// Non-empty text that is not the pattern and does not parse keeps the focus until
			// corrected.
			if ((getText().length() != 0)
					&& !getText().equals(getStringDateFormat())) {

				requestFocus();
			} else
				setDate((Date) null);
		}
	}

	public Object getValue() {
		return getDate();
	}

	public void setValue(Object o) {
		setDate((Date)o);
	}

	public int getAccessMode() {
		return mode;
	}

	public void setAccessMode(int mode) {
		this.mode = mode;
		// The mode is both stored and applied to the component's editability.
		DefaultControlAccessImpl.setAccessMode(this,mode);
	}

	public void init(ClassVO c, PropertyVO p, Object value) {
	}

	public PopUpMenu getPopupMenu() {
		return null;
	}

	public void setPopUpMenu(PopUpMenu popup) {
		
	}

	/**
	 * @param clockEnabled The clockEnabled to set.
	 */
	public void setClockEnabled(boolean clockEnabled) {
		this.clockEnabled = clockEnabled;
	}

	/**
	 * @return Returns the clockEnabled.
	 */
	public boolean isClockEnabled() {
		return clockEnabled;
	}
}
