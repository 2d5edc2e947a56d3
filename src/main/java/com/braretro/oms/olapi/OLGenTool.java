package com.braretro.oms.olapi;

import com.braretro.modules.PackageConfiguration;
import com.braretro.modules.PackageManager;
import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataModelVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.beans.XMLBean;
import com.braretro.oms.olapi.internal.DataModelException;
import com.braretro.oms.olapi.internal.OMSBrowser;
import com.braretro.syslog.Log;
import com.braretro.syslog.SysLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.SQLException;

/**
 * Command-line tool that copies the data model from the database into an XML file, and back.
 */
public class OLGenTool {

	OMSBrowser browser;
	SysLogger logger;
	PackageConfiguration config;

	String dbType;
	String server;
	String port;
	String database;
	String schema;
	String user;
	String password;

	private void setConnectionDefaultValues() {
		dbType = config.getConfigProperty("dbType");
		server = config.getConfigProperty("dbServer");
		port = config.getConfigProperty("dbPort");
		database = config.getConfigProperty("dbDatabase");
		schema = config.getConfigProperty("dbSchema");
		user = config.getConfigProperty("dbUser");
		password = config.getConfigProperty("dbPassword");
	}

	private void configure() {
		logger.printlog("OLGenTool:configure", "-->", 10);
		setConnectionDefaultValues();

		logger.printlog("OLGenTool:configure", "<--", 10);
	}

	private void connect() throws Exception {
		logger.printlog("connect", "-->", 10);
		browser.connect(dbType, server, port, database, user, password);
		logger.printlog("connect", "<--", 10);
	}

	/**
	 * Setup failures are printed, not thrown, so the tool may be left unconnected.
	 */
	public OLGenTool() {
		try {
			// configure logging first
			logger = new Log(this, 10);
			config = PackageManager.getInstance().getPackageConfiguration();
			config.load(getClass(), "data_access.properties", false);
			browser = new OMSBrowser();
			configure();
			connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the bare olSchemaFile path. Returns null if reading fails.
	 */
	AppVO buildFileAppVO() {
		try {
			String schFileName = config.getConfigProperty("olSchemaFile");
			return (AppVO) XMLBean.readFromFile(schFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	void exportDBToFile(String outputFileName) throws Exception {
		AppVO myApp = browser.getAppVO();
		writeAppVO(myApp, outputFileName);
	}

	/**
	 * Saves the model of a file written by export, as the control panel saves an edited model.
	 */
	void importFromFile(String inputFileName) throws Exception {
		browser.saveAppVO(merge(browser.getAppVO(), (AppVO) XMLBean.readFromFile(inputFileName)));
	}

	/**
	 * The file's model, its classes and properties that are new or differ from the database's
	 * marked dirty (those are the ones saved), with the database's version raised by one.
	 */
	AppVO merge(AppVO dbApp, AppVO fileApp) throws IOException {
		DataModelVO dbModel = dbApp.getDataModelVOs()[0];
		for (ClassVO c : fileApp.getDataModelVOs()[0].getClassVOs()) {
			ClassVO dbc = dbModel.getClassVO(c.getName());
			boolean dirty = dbc == null || !saved(c).equals(saved(dbc));
			for (PropertyVO p : c.getPropertyVOs())
				if (p != null) {
					PropertyVO dbp = dbc == null ? null : dbc.getPropertyVOByName(p.getName());
					p.setDirty(dbp == null || !saved(p).equals(saved(dbp)));
					dirty |= p.isDirty(); // a property is saved with its class
				}
			c.setDirty(dirty);
		}
		fileApp.setVersion(dbApp.getVersion() + 1);
		fileApp.setDirty(true);
		return fileApp;
	}

	/** The values of a class or a property that a save writes, as a text to compare. */
	private static String saved(XMLBean b) throws IOException {
		StringWriter w = new StringWriter();
		b.export2csv(w);
		w.write(b.getDescId() + ";" + b.getVisibility());
		if (b instanceof ClassVO)
			w.write(";" + ((ClassVO) b).getModelId() + ";" + ((ClassVO) b).isAttachmentEnabled());
		return w.toString();
	}

	void updateFileFromDB(String outputFileName) throws SQLException,
			ConnectionException, DataModelException {
		AppVO dbApp = browser.getAppVO();
		writeAppVO(dbApp, outputFileName);
	}

	/**
	 * Write errors are printed, not thrown, so callers cannot tell that the file was not written.
	 */
	void writeAppVO(AppVO myApp, String outputFileName) {
		try {
			XMLBean.writeToFile(myApp, outputFileName);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		// Exactly two arguments are required: a command and a file name.
		if (args.length != 2) {
			System.out
					.println("Use: java OLGenTool <'export'|'import'> <FileName>");
			System.exit(1);
		}
		OLGenTool olgen = new OLGenTool();
		// Reloads the connection defaults after the constructor has already loaded them once.
		olgen.configure();
		try {
			// Commands are matched exactly. "update" writes the database model to the file just as
			// export does, "import" saves the file's model, and an unknown command does nothing.
			if (args[0].equals("export"))
				olgen.exportDBToFile(args[1]);
			if (args[0].equals("import"))
				olgen.importFromFile(args[1]);
			if (args[0].equals("update"))
				olgen.updateFileFromDB(args[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
