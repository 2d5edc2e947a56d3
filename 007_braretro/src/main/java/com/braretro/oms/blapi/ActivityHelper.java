/*
 * Builds an in-memory t_activity record of what a user did to an object. It stamps the current
 * time, copies the username, takes the action command from the service context, and records which
 * object was affected.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;

import java.sql.Timestamp;
import java.util.Date;

public class ActivityHelper {
	public static Instance getActivityInstance(CLBrowser browser,Instance aUser, SvcContext context, Instance focus){
		ClassVO cvo= browser.getClass("t_activity");
		Instance anActivity  = new DataInstance(cvo);
		anActivity.setValue("last_modified",new Timestamp(new Date().getTime()));
		anActivity.setValue("username", aUser.getValue("username"));
		anActivity.setValue("action", context.get("ActionCommandKey"));
		// The focus is stored as readable text. focus_type and focus_id keep the class id and
		// instance id, which SvcSlaManager uses to load the object again with browser.getInstance.
		anActivity.setValue("focus",focus.toString());
		anActivity.setValue("focus_type", browser.getClass(focus.getClassname()).getId());
		anActivity.setValue("focus_id", focus.getId());
		return anActivity;
	}

}
