package com.braretro.oms.olapi.internal;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.olapi.SSBrowser;
import com.braretro.syslog.Log;
import com.braretro.util.ConfigException;

/**
 * Factory class to create internal Browser instances
 */

public class BrowserFactory {

	/**
	 * Slot count for the shared factory, which is created on first use.
	 */
	final static int DEFAULT_POOL_LENGTH = 10;
	static OMSBrowser[] browsers;
	static boolean[] inUse;
	static BrowserFactory factory;
	Log logger = new Log(this, 10);
	PackageConfiguration config;
	int poolLength;

	BrowserFactory(int length) throws ConfigException {
		poolLength = length;
		config = PackageManager.getInstance().getPackageConfiguration();
	}

	/**
	 * Returns the first slot whose in-use flag is false, creating and connecting its browser on
	 * first use. While every slot is in use it blocks in wait(); if interrupted it returns null.
	 */
	synchronized OMSBrowser getBrowserPool() throws ConnectionException,
			DataModelException {
		// The arrays are static but sized from this instance's poolLength, so the first factory to
		// get here fixes the pool size.
		if (browsers == null)
			browsers = new OMSBrowser[poolLength];
		if (inUse == null)
			inUse = new boolean[poolLength];

		while (true) {
			for (int i = 0; i < browsers.length; i++) {
				if (inUse[i] == false) {
					if (browsers[i] == null) {
						OMSBrowser nb;
						try {
							nb = new OMSBrowser();
						} catch (ConfigException e) {
							throw new DataModelException(e);
						}
						initBrowser(nb);
						browsers[i] = nb;
					}
					inUse[i] = true;
					return browsers[i];
				}
			}
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Clears the matching slot's in-use flag and wakes one waiting caller. A browser not in the
	 * pool is ignored.
	 */
	synchronized void returnBrowserPool(OMSBrowser b) {

		for (int i = 0; i < browsers.length; i++) {
			if (browsers[i] == b) {
				b = null;
				inUse[i] = false;
				notify();
			}
		}
	}

	static OMSBrowser getOMSBrowser() throws ConnectionException,
			DataModelException {
		synchronized (BrowserFactory.class) {
			if (factory == null)
				try {
					factory = new BrowserFactory(DEFAULT_POOL_LENGTH);
				} catch (ConfigException e) {
					throw new DataModelException(e);
				}
		}
		OMSBrowser b = factory.getBrowserPool();
		if (b != null && b.aDbh != null)
			b.aDbh.setXAEnabled(false);
		return b;
	}

	public static void returnOMSBrowser(OMSBrowser b) {
		if (factory == null)
			Log.error("BrowserFactory.returnBrowser",
					"static factory is null !!");
		else
			factory.returnBrowserPool(b);
	}

	/**
	 * @return internal Browser instance
	 */
	public static Browser getBrowser() throws ConnectionException,
			DataModelException {
		return getOMSBrowser();
	}

	/**
	 * @return internal SSBrowser instance
	 */
	public static SSBrowser getSSBrowser() throws ConnectionException,
			DataModelException {
		return getOMSBrowser();
	}

	/**
	 * Server-side form (EJB beans, web services, DataExchange): the browser's handler runs with
	 * XA enabled when xaEnabled is true, so that transactions are left to the container's
	 * coordinator (begin/commit/rollback of the handler do nothing and auto-commit stays on).
	 * The flag is set on every call, since a returned browser is handed to the next caller.
	 */
	public static SSBrowser getSSBrowser(boolean xaEnabled) throws ConnectionException,
			DataModelException {
		OMSBrowser b = getOMSBrowser();
		if (b != null && b.aDbh != null)
			b.aDbh.setXAEnabled(xaEnabled);
		return b;
	}

	public static void returnBrowser(Browser b) {
		// Throws ClassCastException for Browser implementations other than OMSBrowser.
		returnOMSBrowser((OMSBrowser) b);
	}

	public static void returnSSBrowser(SSBrowser b) {
		returnOMSBrowser((OMSBrowser) b);
	}

	/**
	 * Connects using the dbType, dbServer, dbPort, dbDatabase, dbSchema, dbUser and dbPassword
	 * package configuration properties.
	 */
	void initBrowser(SSBrowser b) throws ConnectionException,
			DataModelException {
		if (b == null)
			b = getSSBrowser();
		b.connect(config.getConfigProperty("dbType"),
				config.getConfigProperty("dbServer"),
				config.getConfigProperty("dbPort"),
				config.getConfigProperty("dbDatabase"),
				config.getConfigProperty("dbSchema"),
				config.getConfigProperty("dbUser"),
				config.getConfigProperty("dbPassword"));
	}
}
