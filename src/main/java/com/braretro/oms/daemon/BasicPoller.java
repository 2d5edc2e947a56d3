/*
 * Base for polling daemons: run calls doWork again and again, sleeping only for what is left of
 * the interval after each pass. Subclasses set up the shared CLBrowser through the configure
 * overloads. These fill the package configuration first and then connect, authenticating with the
 * appUser and appPass settings when the connected browser has no app.
 */
package com.braretro.oms.daemon;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.CLBrowserImpl;
import com.braretro.oms.olapi.CLGuiomBrowser;
import com.braretro.oms.olapi.SSBrowser;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.syslog.LogManager;
import com.braretro.util.Configuration;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * 
 * Base class for daemons that call doWork() once per poll interval using a connected CLBrowser.
 *
 */
public abstract class BasicPoller implements Runnable{

	/**
	 * Stays 0 after the no-argument constructor until setPollIntervalMillis is called; with 0, run
	 * never sleeps between passes.
	 */
	public long pollIntervalMillis;
	static final long DEFAULT_POLL_INTERVAL_MILLIS = 10000;

	private static final String CONFIG_FILE = "config.properties";
	protected static Logger logger = LogManager.getLogger(BasicPoller.class);
	protected CLBrowser clbrowser;
	protected SSBrowser browser;

	protected PackageConfiguration config;
	protected AppVO app;
	String[] args;



	public BasicPoller() {
	}

	public BasicPoller(long pollIntervalMillis) {
		this.pollIntervalMillis = pollIntervalMillis;
	}

	public void run() {
		while (true) {
			long d1 = System.currentTimeMillis();
			try {
				// Exceptions from a pass are printed and the loop continues, so nothing in this
				// method ends it.
				this.doWork();
			} catch (Exception e) {
				e.printStackTrace();
			}
			long d2 = System.currentTimeMillis();

			// Example: with an interval of 10000 ms and a pass of 3000 ms the thread sleeps 7000
			// ms, while a 12000 ms pass gives -2000, so the next pass starts at once.
			long d3 = pollIntervalMillis - (d2 - d1);
			if (d3 > 0) {
				try {
					Thread.sleep(d3);
				} catch (InterruptedException e) {
					// An interrupt is only printed, and the loop keeps going.
					e.printStackTrace();
				}
			}
		}
	}
	
	protected abstract void doWork();
	
	protected void configure() throws Exception
	{
		initCLBrowser();
        app = clbrowser.getApp();		
	}
		
    /**
     * config must already be set, because the properties are loaded into it before connecting.
     */
    protected void configure(String propertyFile) throws Exception
    {
        InputStream in = Configuration.openFile(this.getClass(), propertyFile);
        config.load(in, false);
        configure();
    }

    public void configure(long pollIntervalMillis, String[] args)
	{
		try {
			this.setPollIntervalMillis(pollIntervalMillis);
            configure(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * Arguments in order: dbType, dbServer, dbPort, dbDatabase, dbUser (also the app user),
	 * dbPassword (also the app password), lang.
	 * @param args
	 * @throws Exception
	 */
	protected void configure(String[] args) throws Exception {
        // args needs at least seven entries; args[4] and args[5] serve as both the database and
        // the application credentials, and initCLBrowser authenticates with those application
        // values.
        this.config = PackageManager.getInstance().getPackageConfiguration();
        config.setConfigProperty("dbType", args[0]);
        config.setConfigProperty("dbServer", args[1]);
        config.setConfigProperty("dbPort", args[2]);
        config.setConfigProperty("dbDatabase", args[3]);
        config.setConfigProperty("dbUser", args[4]);
        config.setConfigProperty("appUser", args[4]);
        config.setConfigProperty("dbPassword", args[5]);
        config.setConfigProperty("appPass", args[5]);
        config.setConfigProperty("lang", args[6]);
        configure();
	}




	private void initCLBrowser() throws Exception {
		clbrowser = CLGuiomBrowser.getConnectedBrowser();
		if (clbrowser == null) {
			logger.error("Could not obtain CLBrowser reference. Method returned null.");
		} else if (clbrowser.getApp() == null) {
            String u = config.getConfigProperty("appUser");            
            String p = config.getConfigProperty("appPass");
			logger.error("CLBrowser ref found. App is null: try to auth and impersonate with "
					+ u);
			if (clbrowser.authenticate(u, p) != CLBrowser.AuthState.AUTH_OK) {
				logger.error("Authentication failed.");
				throw new AuthenticationException("Authentication failed");
			}
			clbrowser.impersonate(u, p);
			browser = ((CLBrowserImpl) clbrowser).getSSBrowser();
		}
	}

	public long getPollIntervalMillis() {
		return pollIntervalMillis;
	}

	public void setPollIntervalMillis(long pollIntervalMillis) {
		this.pollIntervalMillis = pollIntervalMillis;
	}

}
