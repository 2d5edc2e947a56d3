/*
 * Prepares a batch run: setUp takes positional arguments, writes them as connection and login
 * settings into the shared package configuration, then loads config.properties, logs in through
 * the client browser and keeps its server browser and AppVO. The logger and both browsers are
 * static, so every BatchBase shares the last ones set.
 */
package com.braretro.oms.olapi;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.internal.AuthenticationException;
import com.braretro.util.Configuration;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Base class for batch processes.
 */
public class BatchBase {
	private static final String CONFIG_FILE="config.properties";
	protected static Logger logger;
	protected static CLBrowser clbrowser;
	protected static SSBrowser browser;
	protected PackageConfiguration config;
	protected AppVO app;
	String args[];
	
	/**
	 * Initializes the client browser and authenticates the application user.
	 */
	private void initCLBrowser() throws Exception {
		clbrowser = CLGuiomBrowser.getGuiomBrowser();
		// Only AUTH_OK continues; any other state is logged and raised as AuthenticationException,
		// leaving browser unset.
		if (clbrowser.authenticate(config.getConfigProperty("appUser"),config.getConfigProperty("appPass")) == CLBrowser.AuthState.AUTH_OK) {		
			
			clbrowser.impersonate(config.getConfigProperty("appUser"),config.getConfigProperty("appPass"));
			
			browser = ((CLGuiomBrowser)clbrowser).getSSBrowser();
		} else {
			logger.error("Authentication failed.");
			throw new AuthenticationException("Authentication failed"); 
		}
	}

	/**
	 * Configures application.
	 * 
	 * @throws Exception
	 */
	private void configure(String as[]) throws Exception {
		InputStream is = Configuration.openFile(this.getClass(),CONFIG_FILE);
		config = PackageManager.getInstance().getPackageConfiguration();
		// as needs at least seven entries, in this order: type, server, port, database, user,
		// password, language; the user and password double as the application login.
		config.setConfigProperty("dbType", as[0]);
		config.setConfigProperty("dbServer", as[1]);
		config.setConfigProperty("dbPort", as[2]);
		config.setConfigProperty("dbDatabase", as[3]);
		config.setConfigProperty("dbUser", as[4]);
		config.setConfigProperty("appUser", as[4]);
		config.setConfigProperty("dbPassword", as[5]);
		config.setConfigProperty("appPass", as[5]);
		config.setConfigProperty("lang", as[6]);
		// Without config.properties no login happens, so clbrowser, browser and app keep whatever
		// values they held before.
		if (is==null) return;
		config.load(is);
		
		initCLBrowser();
		app = clbrowser.getApp();
	}
	
	/**
	 * Configures the class by reading in properties file and initializing.
	 * 
	 * @throws Exception
	 */
	protected void setUp(String as[]) throws Exception {
		logger = Logger.getLogger(this.getClass());
		configure(as);
	}

}
