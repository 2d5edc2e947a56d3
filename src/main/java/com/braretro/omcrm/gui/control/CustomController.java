/*
 * Rewrites "open" actions on a class whose name starts with "v_wfo" before the standard controller
 * handles them. It looks up the v_wfo row by the given oid, then replaces the action's class with
 * that row's type class and its oids with the row's oid, so the concrete object opens. Any failure
 * is printed and ignored, and the event still reaches super.onEvent.
 */
package com.braretro.omcrm.gui.control;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.actions.OMSAction;
import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.guiom.control.UIController;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.InstanceSet;

public class CustomController extends UIController {
	public String onEvent(OMSEvent event) throws Exception {
		try{
			OMSAction action = event.getAction();
			Object value = action.getValue("class");
			if (action.getValue("ActionCommandKey").equals("open")) {
				if (value instanceof ClassVO) {
					ClassVO cvos = (ClassVO) value;
					long oid = 0;
					value = action.getValue("oids");
					// oids may arrive as a String or a Long. Any other value leaves oid at 0.
					oid = value instanceof String ? Long.parseLong((String) value):oid;
					oid = value instanceof Long? ((Long) value).longValue(): oid;
					if(cvos.getName().startsWith("v_wfo")){
						InstanceSet insts= CLGuiom.getStaticBrowser().getInstanceSet("v_wfo","id",""+oid);
						if (insts != null && insts.getInstanceCount() >0) {
							String type= (String) insts.getInstance(0).getValue("type");
							action.putValue("class", CLGuiom.getStaticBrowser().getClass(type));
							action.putValue("oids", insts.getInstance(0).getValue("oid")); 
						}
					}
				}
			}
		}catch (Throwable t) {
			t.printStackTrace();
		}
		return super.onEvent(event);
	}

}
