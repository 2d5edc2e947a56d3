/*
 * Runs as an eagerly created singleton, started after StartupBean, that once a minute passes a
 * CLBrowser to an ActionPoller. The constructor builds the poller and tries to get the browser;
 * each run retries if it is still null and skips that run on failure.
 */
package com.braretro.oms.ejb;

import com.braretro.oms.daemon.ActionPoller;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLBrowserImpl;
import com.braretro.syslog.LogManager;

import javax.annotation.Resource;
import javax.ejb.DependsOn;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TimerService;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

import org.apache.log4j.Logger;

@Singleton
@Startup
@DependsOn("StartupBean")
@TransactionManagement(TransactionManagementType.BEAN)
public class Timer {

	@Resource
	javax.ejb.TimerService timerService;
	CLBrowser clbrowser;
	
	Logger logger = LogManager.getLogger(this.getClass());
	ActionPoller actionPoller;

	public Timer() {
		logger.info("Timer here, hello world!");
		actionPoller = new ActionPoller();
		try {
			// If this throws, clbrowser stays null until a scheduled run obtains it.
			clbrowser = CLBrowserImpl.getCLBrowser();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Matches every minute of every hour; the seconds attribute defaults to zero, so it fires at
	 * the start of each minute.
	 */
	@Schedule(hour="*", minute="*")
	public void actions() {
		logger.info("Timer here, doing some work!");
		if (clbrowser == null) {
			try {
				clbrowser = CLBrowserImpl.getCLBrowser();
			} catch(Exception e) {
				logger.error("Could not obtain CLBrowser, skipping this run", e);
				return;
			}
		}
		actionPoller.doWork(clbrowser);
	}

	

}
