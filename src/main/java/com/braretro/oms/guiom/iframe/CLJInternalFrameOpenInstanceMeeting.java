/*
 * Splits an opened meeting's date_start into separate year, month, day, hour and minute fields
 * each time the date_start field loses focus. init registers the listener after super.init builds
 * the panel, and dataChanged updates the Instance from getInstance before refreshing the panel's
 * components.
 */
package com.braretro.oms.guiom.iframe;

import com.braretro.oms.olapi.beans.Instance;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class CLJInternalFrameOpenInstanceMeeting extends CLJInternalFrameOpenInstance
{
	private Instance product;
	private Object productName;
	
	public CLJInternalFrameOpenInstanceMeeting (Integer parentKey)
	{
		super (parentKey);
		logger = Logger.getLogger (getClass ());
		// parentKey must not be null, because toString is called on it for this log line.
		logger.info ("CLJInternalFrameOpenInstanceFinDetail (" + parentKey.toString () + ")");
	}

	public CLJInternalFrameOpenInstanceMeeting (Object[] args)
	{
		super (args);
		logger = Logger.getLogger (getClass ());
		logger.info ("CLJInternalFrameOpenInstanceFinDetail (args)");
	}

	
	
	
	public CLJInternalFrameOpenInstanceMeeting ()
	{
		logger = Logger.getLogger (getClass ());
		logger.info ("CLJInternalFrameOpenInstanceFinDetail ()");
	}

	public void init(Object[] args)
	{
		super.init (args);
		
		String[] fields = {"date_start"};
		for (String s : fields)
		{
			jPanelInstance.getComponent (s).addFocusListener (new FocusListener() 
				  {
					public void focusLost (FocusEvent e)
					{
						dataChanged ();
					}
					public void focusGained (FocusEvent e) {}
				  });
		}
	}   
	   
		protected void dataChanged ()
		{
			Instance meeting = getInstance ();
			if (meeting == null)
				return;

			try {
				// A value that is not a Date raises ClassCastException, which is caught below with
				// a dialog. A null date returns before the refresh.
				Date dtStart = (Date) meeting.getValue ("date_start");
				if (dtStart == null) return;

				// The fields follow the default time zone, so 23:30 on 31 December stores year,
				// month 12, day 31, hour 23, minute 30.
				Calendar c = Calendar.getInstance();
				c.setTime (dtStart);
				
				int year   = c.get (Calendar.YEAR);
				// Calendar months are zero-based; the stored month is 1-based: a start in March stores 3.
				int month  = c.get (Calendar.MONTH) + 1;
				int day    = c.get (Calendar.DAY_OF_MONTH);
				int hour   = c.get (Calendar.HOUR_OF_DAY);
				int minute = c.get (Calendar.MINUTE);
				
				meeting.setValue ("year",   new Integer (year));
				meeting.setValue ("month",  new Integer (month));
				meeting.setValue ("day",    new Integer (day));
				meeting.setValue ("hour",   new Integer (hour));
				meeting.setValue ("minute", new Integer (minute));
			}
			catch (ClassCastException cce) {
				JOptionPane.showMessageDialog (this, "Invalid date");
			}
			jPanelInstance.refreshComponents (); // refresh() would read the stored meeting back over the edit
		}
}
