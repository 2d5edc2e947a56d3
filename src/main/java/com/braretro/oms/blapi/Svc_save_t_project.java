package com.braretro.oms.blapi;

import com.braretro.oms.helper.ProjectBO;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.SvcContext;

/**
 * This class is used to save a workflow persistent object 
 * of the 't_project' type.
 * @see Svc_save_wfotypes
 */
public class Svc_save_t_project extends Svc_save_wfotypes {

	/**
	 * Routines specific to the save of projects:
	 * validate these objects after the save is
	 * complete
	 * @param context The execution context (contains params, the user Instance, etc..)
	 */
	public SvcContext exec(SvcContext context) throws ServiceException {
		context = super.exec(context);
		Object oFocus = context.get("focus");
		Instance[] focus = null;
		if (oFocus instanceof Instance[])
			focus = (Instance[]) oFocus;
		else {
			focus = new Instance[] {(Instance) oFocus };
		}
		ProjectBO project = new ProjectBO(browser, focus[0]);
		try {
			project.validate();
		} catch (QueryTreeException e) {
			e.printStackTrace();
		} catch (QuerySaveException e) {
			e.printStackTrace();
		}
		return context;
	}
}
