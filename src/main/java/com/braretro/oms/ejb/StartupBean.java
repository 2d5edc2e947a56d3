package com.braretro.oms.ejb;

import com.braretro.modules.PackageManager;
import com.braretro.oms.blapi.SvcPlatform;
import com.braretro.oms.olapi.CLBrowserImpl;
import com.braretro.oms.olapi.internal.BrowserFactory;
import com.braretro.syslog.LogManager;
import com.braretro.util.Configuration;

import java.io.InputStream;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

/**
 * Prepares the server side when the container starts, before the beans that depend on it (Timer):
 * loads ejb_access.properties, connects the shared browser of CLBrowserImpl.getCLBrowser() to
 * the database, reads its model and gives the business services their platform.
 */
@Singleton
@Startup
public class StartupBean {

	Logger logger = LogManager.getLogger(this.getClass());

	@PostConstruct
	public void init() {
		try {
			InputStream in = Configuration.openFile(this.getClass(), "ejb_access.properties");
			if (in != null)
				PackageManager.getInstance().getPackageConfiguration().load(in);
			CLBrowserImpl clbrowser = CLBrowserImpl.getCLBrowser();
			if (clbrowser.getServerBrowser() == null) {
				clbrowser.setServerBrowser(BrowserFactory.getSSBrowser(true));
				clbrowser.initApp();
			}
			new SvcPlatform(clbrowser);
			logger.info("Server side ready");
		} catch (Exception e) {
			logger.error("Startup failed", e);
		}
	}
}
