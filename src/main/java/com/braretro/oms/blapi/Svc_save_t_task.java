package com.braretro.oms.blapi;

import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;

/**
 * This class is used to save a workflow persistent object 
 * of the 't_task' type.
 * @see Svc_save_wfotypes
 */
public class Svc_save_t_task extends Svc_save_wfotypes {
	
	/**
	 * Uses the standard save flow but first sets
	 * the task's escalation time to its due date
	 * when no escalation time is set.
	 * @param context The execution context (contains params, the user Instance, etc..)
	 */
	public SvcContext exec(SvcContext context) throws ServiceException {
		Object oFocus = context.get("focus");
		Instance[] focus = null;
		if (oFocus instanceof Instance[])
			focus = (Instance[]) oFocus;
		else {
			focus = new Instance[] {(Instance) oFocus };
		}
		for (Instance task : focus) {
			Object escTime = task.getValue("escalation_time");
			if (escTime == null && task.hasProperty("date_due"))
				task.setValue("escalation_time", task.getValue("date_due"));
		}
		super.exec(context);
		return context;
	}
}
