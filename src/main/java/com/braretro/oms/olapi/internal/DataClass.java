/*
 * Loads a table's or view's metadata through a DBHandler. refresh first reads the catalog row from
 * getTables. It then runs SELECT name.* with the filter 1 = 0 to get column metadata without rows,
 * builds a DataProperty per column and records each column's Java class name. Finally it collects
 * foreign keys through DataClassRelations. The constructor sets the model and name and calls
 * refresh, so the class is loaded as soon as it is built. save sends one ALTER TABLE per changed
 * property, chosen by its synch state.
 */
package com.braretro.oms.olapi.internal;

import com.braretro.oms.dbh.DBHandler;
import com.braretro.oms.dbh.DbhFactory;
import com.braretro.oms.olapi.SchemaUpdateException;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.sql.AlterTableQuery;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.Operator;
import com.braretro.oms.sql.SelectQuery;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * An implementation of AbstractDataClass for metadata retrieval from a Data
 * Model
 */

class DataClass extends AbstractDataClass {

	DBHandler dbh;

	/**
	 * Foreign-key relations from the last refresh that got that far; getRelationCount treats null
	 * as none.
	 */
	RelationVO[] rels;

	/**
	 * Metadata of the row-less query, kept so refreshClassNames can read it afterwards.
	 */
	ResultSetMetaData rsmd;

	public DataClass(DataModel adm, String name) {
		super();
		init();
		dbh = DbhFactory.getDbh();

		this.dm = adm;
		this.name = name;
		this.modelId = dm.getModelId();
		refresh();

		logger.debug(this.toString());

	}

	/**
	 * Needs rsmd from refresh. For a VIEW it replaces names with the source table name of each
	 * column.
	 */
	private void refreshClassNames() {
		int i = 0;
		boolean initNames = false;

		try {
			javaClassNames = new String[rsmd.getColumnCount()];

			if (this.getType().equals("VIEW")) {
				initNames = true;
				names = new String[javaClassNames.length];
			}

			for (i = 0; i < rsmd.getColumnCount(); i++) {
				javaClassNames[i] = rsmd.getColumnClassName(i + 1);
				if (initNames) {
					names[i] = rsmd.getTableName(i + 1);
				}
			}

		} catch (SQLException e) {
			System.out.println("Error obtaining Java Class Names (i=" + i);
			e.printStackTrace();
		}
	}

	/**
	 * metaData must be a ResultSetMetaData, and index is a JDBC column number counted from 1.
	 */
	Property buildProperty(Object metaData, int index) {
		ResultSetMetaData rsmd = (ResultSetMetaData) metaData;
		return new DataProperty(rsmd, index);
	}

	/**
	 * Reloads metadata from the DBHandler object
	 */
	public boolean refresh() {
		String propName;
		ResultSet rset;
		ResultSet rset2 = null;
		int i;
		int row;

		// Populate class metadata
		try {
			row = 0;

			if (vProperties == null)
				vProperties = new Vector();

			// Each matching row overwrites the fields, name included, so the last row wins. With
			// zero rows the previous values stay, and only a message is printed.
			rset = dbh.getTables(name);
			while (rset.next()) {
				row++;

				catalog = rset.getString(POS_TABLE_CAT);
				schema = rset.getString(POS_TABLE_SCH);
				name = rset.getString(POS_TABLE_NAM);
				type = rset.getString(POS_TABLE_TYP);
				remarks = rset.getString(POS_TABLE_REM);
			}

			rset.close();

			if (row != 1)
				System.err.println("DataClass: More than 1 row of metadata\n");

		} catch (Exception e) {
			e.printStackTrace();
			System.err
					.println("DataClass: Error obtaining table metadata");
		}
		// Populate class properties from an empty query's metadata
		try {
			SelectQuery q1 = new SelectQuery();

			q1
					.setTarget(new Field[] { new Field(name, "*") });

			// The condition 1 = 0 matches nothing, so the query returns no rows and only its
			// column metadata is used.
			Filter[][] filters = new Filter[1][1];
			filters[0][0] = new Filter(new Field("", "1"),
					Operator.EQUAL, new Field("", "0"));
			q1.setFilters(filters);

			rset2 = dbh.executeQuery(q1);

			if (rset2 != null) {
				rsmd = rset2.getMetaData();

				if (rsmd != null) {
					for (i = 1; i <= rsmd.getColumnCount(); i++) {
						propName = rsmd.getColumnName(i);

						logger.debug("Found property:" + propName);
						refreshProperty(buildProperty(rsmd, i));
					}
				}
				refreshClassNames();
				rset2.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.err
					.println("DataClass: Error obtaining field level metadata");
			if (rset2 != null) {
				try {
					rset2.close();
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
			// Returns before the relations are reloaded, so rels keeps its earlier value.
			return false;
		}

		// Get foreign keys for given class
		DataClassRelations dcRelations = new DataClassRelations(dm, this);

		this.rels = dcRelations.getRelations();

		return true;

	}

	/**
	 * Saves changes done to the Class and it's Properties into the database
	 *
	 * @return true on success
	 * @throws SQLException
	 * @throws SchemaUpdateException
	 */
	public boolean save() throws SQLException, SchemaUpdateException {

		Property p;
		AlterTableQuery atq;

		int k; // constraint type
		// save all fields
		for (int i = 0; i < this.vProperties.size(); i++) {
			p = (Property) this.vProperties.elementAt(i);

			// S properties are skipped; M, D and N pick the constraint codes 17, 16 and 15 passed
			// to AlterTableQuery. Any other state stops save with false, and the properties
			// earlier in the vector have already been altered in the database.
			if ("S".equals(p.getSynch()))
				continue;
			else if ("M".equals(p.getSynch()))
				k = 17;
			else if ("D".equals(p.getSynch()))
				k = 16;
			else if ("N".equals(p.getSynch()))
				k = 15;
			else {
				System.out.println("Unknown synch state");
				return false;
			}

			try {
				atq = new AlterTableQuery(this.name, p.getName(), p.getTitle(),
						p.getSqlType(), p.getSize(), k);
				dbh.execute(atq);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * i must be below getRelationCount.
	 */
	public RelationVO getRelationVO(int i) {
		return rels[i];
	}

	public int getRelationCount() {
		return (rels == null ? 0 : rels.length);
	}
}
