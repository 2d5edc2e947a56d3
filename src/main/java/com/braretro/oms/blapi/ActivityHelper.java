/*
 * Builds a t_activity record of a user's action on a focus instance. The record holds the current
 * time, the user's username, the action name, the focus's text form, the focus class's id and the
 * focus id.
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
  
  public static Instance getActivityInstance(CLBrowser browser, Instance aUser, SvcContext context, Instance focus) {
    // The action name is read from the context's ActionCommandKey entry.
    return getActivityInstance(browser, aUser, (String) context.get("ActionCommandKey"), focus);
  }

  public static Instance getActivityInstance(CLBrowser browser, Instance aUser, 
      String action, Instance focus) {
    ClassVO cvo = browser.getClass("t_activity");
    Instance anActivity = new DataInstance(cvo);
    anActivity.setValue("last_modified", new Timestamp(new Date().getTime()));
    anActivity.setValue("username", aUser.getValue("username"));
    anActivity.setValue("action", action);
    anActivity.setValue("focus", focus.toString());
    // focus_type holds the class id looked up through the browser, not the class name.
    anActivity.setValue("focus_type", browser.getClass(focus.getClassname()).getId());
    anActivity.setValue("focus_id", focus.getId());
    return anActivity;
  }

}
