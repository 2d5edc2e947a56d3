/*
 * Builds one column property in three ways: from JDBC result set metadata for a column index, from
 * an explicit name, title, type and size, or from a PropertyVO. Every constructor calls init()
 * first, so the inherited state and the database handler are ready before any field is assigned.
 */
package com.braretro.oms.olapi.internal;

import com.braretro.oms.dbh.DBHandler;
import com.braretro.oms.dbh.DbhFactory;
import com.braretro.oms.olapi.beans.PropertyVO;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 *   Implements the base data property. Used for the
 *   standard introspected metadata
 */


public class DataProperty extends AbstractDataProperty {
    DBHandler dbh;
    ResultSetMetaData rsmd;

    /**
     * The superclass setup runs first; then the handler is taken from DbhFactory, so each property
     * holds the handler that factory returns at construction time.
     */
    protected void init() {
        super.init();
        dbh = DbhFactory.getDbh();
    }

    /**
     * Each metadata getter sits in its own try, so a driver that throws for one attribute loses
     * only that attribute. The fallbacks are "Object" for the class name, empty strings for the
     * texts, 0 for type and size, columnNullableUnknown for nullability, false for autoincrement
     * and read-only, and true for the case, search and sign flags.
     */
    public DataProperty(ResultSetMetaData rsmd, int i) {
        init();

        this.rsmd = rsmd;
        index = i;
        // Properties read from metadata get synch "S"; the name/title and no-argument constructors
        // set "N" instead.
        synch = "S";
        try {
            javaClassName = rsmd.getColumnClassName(i);
        } catch (SQLException sqle) {
            javaClassName = "Object";
        }

        try {
            name = rsmd.getColumnLabel(i);
        } catch (SQLException sqle) {
            name = "";
        }

        try {
            originalTable = rsmd.getTableName(i);
        } catch (SQLException sqle) {
            originalTable = "";
        }

        try {
            title = rsmd.getColumnName(i);
        } catch (SQLException sqle) {
            title = "";
        }
        try {
            type = rsmd.getColumnType(i);
        } catch (SQLException sqle) {
            type = 0;
        }
        try {
            size = rsmd.getColumnDisplaySize(i);
        } catch (SQLException sqle) {
            size = 0;
        }
        try {
            autoincrement = rsmd.isAutoIncrement(i);
        } catch (SQLException sqle) {
            autoincrement = false;
        }
        try {
            nullable = rsmd.isNullable(i);
        } catch (SQLException sqle) {
            nullable = ResultSetMetaData.columnNullableUnknown;
        }
        try {
            readOnly = rsmd.isReadOnly(i);
        } catch (SQLException sqle) {
            readOnly = false;
        }
        try {
            caseSensitive = rsmd.isCaseSensitive(i);
        } catch (SQLException sqle) {
            caseSensitive = true;
        }
        try {
            searchable = rsmd.isSearchable(i);
        } catch (SQLException sqle) {
            searchable = true;
        }
        try {
            signed = rsmd.isSigned(i);
        } catch (SQLException sqle) {
            signed = true;
        }


    }

    /**
     *   Property builder
     */

    public DataProperty(String name, String title, int type, int size) {
        init();
        this.name = name;
        this.title = title;
        this.type = type;
        this.size = size;
        synch = "N";

    }

    public DataProperty() {
        init();
        synch = "N";
    }

    public DataProperty(PropertyVO pvo) {
        init();
        // Runs after init(), so the copied values are applied on top of the initialised state.
        updateFromPropertyVO(pvo);
    }


}
