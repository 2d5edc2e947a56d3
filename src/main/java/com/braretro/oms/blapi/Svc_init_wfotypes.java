/*
 * Gives each focus instance that has a "ref" property set to null a ref made of the current time
 * to the minute, "_" and six random characters. Refs already set are kept.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.util.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Svc_init_wfotypes extends BasicSvc {

	/**
	 * A shared SimpleDateFormat is not thread-safe, so formatNow locks it. The pattern yields 12
	 * digits.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");

	private static String formatNow() {
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(new Date());
		}
	}

	public SvcContext exec(SvcContext context) throws ServiceException {
		// The focus value must be an Instance[]. A single Instance fails the cast, while null or
		// an empty array returns the context untouched.
		Instance[] focus = (Instance[]) context.get("focus");
		if ((focus == null) || (focus.length == 0))
			return context;
		for (int i=0;i<focus.length; i++){
			Instance aWfoInstance = focus[i];	
			if ((aWfoInstance.hasProperty("ref")) && (aWfoInstance.getValue("ref") == null))
				aWfoInstance.setValue("ref", formatNow() + "_" + Tools.getRandomString(6));
		}
		return context;
	}
}
