/*
 * Collects a class's foreign keys as many-to-one RelationVO entries from the JDBC getImportedKeys
 * metadata. The constructor runs refresh at once, and getRelations copies the list into an array.
 * Only classes of type TABLE are examined; for other types the list stays empty. Keys that other
 * tables import from this class are not read.
 */
package com.braretro.oms.olapi.internal;

import com.braretro.oms.dbh.DBHandler;
import com.braretro.oms.dbh.DbhFactory;
import com.braretro.oms.olapi.beans.RelationVO;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import org.apache.log4j.Logger;

class DataClassRelations {

	DBHandler aDbh;

	ResultSetMetaData rsmd;

	String name;

	Model dm;

	Class dc;

	Vector vRelations;

	Logger logger;

	/**
	 * Leaves vRelations and dc null, so refresh and getRelations need the two-argument
	 * constructor.
	 */
	public DataClassRelations() {
		super();
	}

	public DataClassRelations(Model m, Class c) {
		super();
		logger = Logger.getLogger(this.getClass());
		aDbh = DbhFactory.getDbh();

		dm = m;
		dc = c;

		vRelations = new Vector();

		refresh();
	}

	/**
	 * Reloads metadata from the DBHandler object
	 */
	public boolean refresh() {
		ResultSet rset = null;
		RelationVO rel;
		int row;

		// only TABLES allowed
		try {
			row = 0;
			vRelations.clear();

			// Non-tables return with the list just cleared.
			if (!dc.getType().equals("TABLE"))
				return true;

			// foreign keys (many field key to other class/field primary key)
			rset = aDbh.getDatabaseMetaData().getImportedKeys(dc.getCatalog(),
					dc.getSchema(), dc.getName());

			while (rset.next()) {
				row++;

				rel = new RelationVO();
				rel.setSrcClassName(rset.getString("FKTABLE_NAME"));
				rel.setSrcClassId(dc.getId());
				rel.setSrcField(rset.getString("FKCOLUMN_NAME"));
				rel.setDestClassName(rset.getString("PKTABLE_NAME"));
				rel.setDestField(rset.getString("PKCOLUMN_NAME"));
				rel.setRelType(RelationVO.RELTYPE_M2O);
				rel.setName(rel.getSrcClassName() + "." + rel.getSrcField()
						+ "@" + rel.getDestClassName() + "."
						+ rel.getDestField());

				vRelations.add(rel);

				logger.debug("Imported key added: " + rel.getSrcClassName()
						+ "." + rel.getSrcField() + " M --> O "
						+ rel.getDestClassName() + "." + rel.getDestField());
			}
			rset.close();

			logger.debug("Disable exported keys discovery for performance reasons.");
			return true;
		} catch (Exception e) {
			// An error is only printed; refresh still returns true and keeps whatever relations
			// were gathered before it.
			e.printStackTrace();
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	public RelationVO[] getRelations() {
		RelationVO[] rels = new RelationVO[vRelations.size()];

		vRelations.toArray(rels);
		return rels;
	}
}
