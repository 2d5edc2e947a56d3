/*
 * Adapts ActionPoller to the JBoss scheduler: each scheduled perform call logs its date and runs
 * doWork with the client browser obtained once in the constructor.
 */
package com.braretro.oms.daemon;

import com.braretro.oms.olapi.CLEJBBrowser;

import java.util.Date;

import org.jboss.varia.scheduler.Schedulable;

public class ActionPollerSchedulable extends ActionPoller implements Schedulable {
	CLEJBBrowser clbrowser;

	public ActionPollerSchedulable() {
		try {
			// If getInstance fails, the error is only printed and clbrowser stays null.
			clbrowser = CLEJBBrowser.getInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public void perform(java.util.Date day, long num) {
		logger.debug(day);
		doWork(clbrowser);
	}

}
