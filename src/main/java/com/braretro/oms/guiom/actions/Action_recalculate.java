package com.braretro.oms.guiom.actions;

import com.braretro.oms.guiom.control.OMSEvent;
import com.braretro.oms.olapi.CLBrowser;

/**
 * Handler for the recalculate action; it prints the name
 * of the received event.
 */
public class Action_recalculate extends ActionHandler {
	/**
	 * @see ActionHandler#ActionHandler(CLBrowser, OMSAction)
	 */
    public Action_recalculate(CLBrowser browser, OMSAction action) {
        super(browser, action);
    }
    public void onEvent(OMSEvent e) {
    	System.out.println(e.getName());
    }
}
