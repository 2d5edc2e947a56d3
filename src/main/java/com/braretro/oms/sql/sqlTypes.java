package com.braretro.oms.sql;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * SQL type names for the java.sql.Types codes that CreateTableQuery and AlterTableQuery write
 * into column definitions. The callers append "(size)" for NUMERIC and VARCHAR only, so the other
 * names must stand without a size. Names are those MySQL/MariaDB accept.
 */
public class sqlTypes {

	public static String toString(int type) {
		switch (type) {
			case Types.BIT:
				return "BIT";
			case Types.BOOLEAN:
				return "BOOLEAN";
			case Types.TINYINT:
				return "TINYINT";
			case Types.SMALLINT:
				return "SMALLINT";
			case Types.INTEGER:
				return "INTEGER";
			case Types.BIGINT:
				return "BIGINT";
			case Types.FLOAT:
				return "FLOAT";
			case Types.REAL:
				return "REAL";
			case Types.DOUBLE:
				return "DOUBLE";
			case Types.NUMERIC:
				return "NUMERIC";
			case Types.DECIMAL:
				return "DECIMAL";
			case Types.CHAR:
				return "CHAR";
			case Types.VARCHAR:
				return "VARCHAR";
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return "TEXT";
			case Types.DATE:
				return "DATE";
			case Types.TIME:
				return "TIME";
			case Types.TIMESTAMP:
				// DATETIME, as the driver reports it: a MySQL TIMESTAMP column would update itself
				// on every row update.
				return "DATETIME";
			case Types.BINARY:
				return "BINARY";
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return "BLOB";
			default:
				try {
					return JDBCType.valueOf(type).getName();
				} catch (IllegalArgumentException e) {
					return "";
				}
		}
	}
}
