package com.braretro.oms.olapi.internal;

import com.braretro.oms.dbh.DbhFactory;
import com.braretro.syslog.LogManager;

import java.sql.SQLException;

/**
 * An implementation of AbstractDataModel for data retrieval from the database
 * (DBMS)
 */

class DataModel extends AbstractDataModel {

	public DataModel() {
		super();
		logger = LogManager.getLogger(getClass());
		dbh = DbhFactory.getDbh();

		loadClassNames();
	}

	/**
	 * Every call builds a new DataClass, which queries table, column and key metadata again.
	 */
	public Class getClass(String className) {
		return new DataClass(this, className);
	}

	/**
	 * Relations are not looked up by this model; always returns null
	 */
	public Relation getRelation(String relationName) {
		return null;
	}

	private boolean loadClassNames() {
		try {
			// classNames covers tables and views, while viewNames holds views only, so each view
			// appears in both.
			classNames = dbh.getTableNames("%", new String[] { "TABLE", "VIEW" });
			viewNames = dbh.getTableNames("%",new String[] { "VIEW" });
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println("Error loading classes");
			return false;
		}

		return true;
	}

	/**
	 * Reloads the class names from the database
	 */
	public boolean refresh() throws SQLException, DataModelException {

		// Returns false instead of throwing when names cannot be read.
		return this.loadClassNames();

	}

	public String toString() {
		String s = "DataModel:\n";
		for (int i = 0; i < classNames.size(); i++) {
			s = s + "Class " + classNames.elementAt(i) + "\n";
		}
		return s;
	}

}
