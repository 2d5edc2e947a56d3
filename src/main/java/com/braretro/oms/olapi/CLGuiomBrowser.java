/*
 * Keeps one shared browser in a static field: getGuiomBrowser returns it while its getApp() is
 * non-null, otherwise builds a new one and calls init when its server browser's user is "init".
 */
package com.braretro.oms.olapi;

import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.olapi.internal.BrowserFactory;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.util.ConfigException;

import java.sql.SQLException;

public class CLGuiomBrowser extends CLBrowserImpl implements CLBrowser {

	private static CLBrowser initBrowser;
	
	public static void setGuiomBrowser(CLBrowser clbrowser){
		initBrowser = clbrowser;
	}

	public static CLBrowser getGuiomBrowser() throws SQLException,
			ConfigException, ConnectionException, DataModelException {
		// A stored browser whose getApp() is null is replaced, so a value given to setGuiomBrowser
		// survives only while its model is present.
		if (initBrowser != null && initBrowser.getApp() != null)
			return initBrowser;
		initBrowser = new CLGuiomBrowser();
		System.out.println("Initializing browser...");
		if (((CLGuiomBrowser) initBrowser).getServerBrowser().getUser()
				.equals("init"))
			((CLGuiomBrowser) initBrowser).init();

		return initBrowser;
	}

	/**
	 * The shared browser, connected to the database of the package configuration.
	 */
	public static CLBrowser getConnectedBrowser() throws SQLException,
			ConfigException, ConnectionException, DataModelException {
		return getGuiomBrowser();
	}

	private CLGuiomBrowser() throws SQLException, ConfigException,
			ConnectionException, DataModelException {
		logger.debug("-->");
		// Host, database, schema and port are copied from the factory's browser only when no
		// server browser is set yet.
		if (getServerBrowser() == null) {
			setServerBrowser(BrowserFactory.getSSBrowser());
			setServer(serverBrowser.getHost());
			setDatabaseName(serverBrowser.getDb());
			setSchema(serverBrowser.getSchema());
			setPort(serverBrowser.getPort());
		}
		logger.debug("<--");
	}
}
