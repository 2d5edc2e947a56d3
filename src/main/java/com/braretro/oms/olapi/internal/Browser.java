/*
 * Declares the internal database browser: connecting and disconnecting, reading the data model's
 * classes and their property metadata, creating, updating, deleting and listing instances, and
 * running SQL queries. BrowserFactory hands out pooled implementations that are already connected
 * through the seven-argument connect, using the type, server, port, database, schema, user and
 * password from the package configuration. Callers give them back with returnBrowser or
 * returnSSBrowser so that another caller can use them.
 */
package com.braretro.oms.olapi.internal;

import com.braretro.oms.dbh.ConnectionException;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.sql.Query;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.ConfigException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public interface Browser {
    /**
	 * Connects internal SQL Browser
	 *
	 * @param server
	 *            - SQL Server
	 * @param database
	 *            - SQL Database
	 * @param user
	 *            - SQL User
	 * @param password
	 *            - SQL Password
	 */
    void connect(String type, String server, String port, String database,
                 String schema, String user, String password)
            throws ConnectionException, DataModelException;

    void connect(String type, String server, String port, String database,
                 String schema, String user) throws ConnectionException, DataModelException;

    void connect(String type, String server, String port, String database)
            throws ConnectionException, DataModelException;

    void disconnect() throws ConnectionException;

    boolean isConnected() throws ConnectionException;

    String[] getDBTypes() throws ConfigException;

    String getDbInfo();

    void setSchema(String schema);

    Model getModel();

    /**
     * The return type is this package's Class interface, not java.lang.Class, because the
     * same-package name shadows the language type here.
     */
    Class getClass(String className);

    Property getProperty(String className, String property);

    String[] getClassNames();

    int getClassPropertyCount(String className);

    String getClassPropertyName(String className, String property);

    String getClassPropertyLabel(String className, String property);

    int getClassPropertyType(String className, String property);

    int getClassPropertySize(String className, String property);

    /**
     * Returns a raw Vector, so callers must cast each element themselves.
     */
    Vector getInstances(String className, String instcode, String orderby)
            throws SQLException;

    long create(Instance inst) throws SQLException, DataException;

    int update(Instance inst) throws SQLException, DataException;

    int delete(Instance inst) throws SQLException, DataException;

    void refresh() throws DataModelException;

    ResultSet executeQuery(SelectQuery query) throws SQLException;

    int executeUpdate(Query query) throws SQLException;

    boolean execute(Query query) throws SQLException;

    /**
     * Takes raw SQL text, unlike the other execute methods, which take built Query objects.
     */
    ResultSet executeBatch(String query) throws SQLException;
}
