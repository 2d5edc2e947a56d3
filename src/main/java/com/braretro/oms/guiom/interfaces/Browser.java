/*
 * Declares a database access contract in which every method declares RemoteException, so an
 * implementation can be served over RMI. It offers connect overloads, class metadata lookups by
 * class and attribute name, Instance fetch, create and update, and SQL execution through Query
 * objects or raw strings, plus disconnect.
 */
package com.braretro.oms.guiom.interfaces;

import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Query;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.oms.sql.UpdateQuery;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.Vector;

public interface Browser {
    /**
     * This is the widest overload. The next one drops urlExt, and the three-argument one also
     * drops the driver name and connection URL.
     */
    void connect(String server,
                 String DBName,
                 String user,String password,
                 String urlExt,
                 String driverName,
                 String connectURL) throws RemoteException;

    void connect(String server,
                 String DBName,
                 String user,String password,
                 String driverName,
                 String connectURL)throws RemoteException;
    void connect(String server,
                 String DBName,
                 String user,String password)throws RemoteException;

    public boolean isConnected() throws RemoteException;

    public String getDbInfo() throws RemoteException;

    public String[] getClassNames() throws RemoteException;

    int getClassPropertyCount(String name) throws RemoteException;

    public String getClassPropertyName(String name, String attribname) throws RemoteException;

    public String getClassPropertyLabel(String name, String attribname) throws RemoteException;

    public int getClassPropertyType(String cls,String attrname) throws RemoteException;

    public int getClassPropertySize(String cls, String attrname) throws RemoteException;

    /**
     * The where and order-by arguments are SQL fragments. The result is a raw Vector, so callers
     * must cast its elements themselves.
     */
    public Vector getInstances(String className, String SQL_where, String SQL_orderby) throws RemoteException;

    public void create(Instance clinstance) throws RemoteException;

    public void update(Instance clinstance) throws RemoteException;

    String runTest() throws RemoteException;

    void disconnect() throws RemoteException;

    String[] getDBTypes() throws RemoteException;

    public abstract void refreshModel() throws RemoteException;

    //--------------SQL-Statements ----------------------
    public abstract boolean execute(Query query) throws RemoteException ;

    /**
     * This overload returns a JDBC ResultSet. The next one also takes a class name and returns an
     * InstanceSet instead.
     */
    public abstract ResultSet executeQuery(SelectQuery query) throws RemoteException;

    public InstanceSet executeQuery(String classname, SelectQuery sqlQuery) throws RemoteException;

    public int executeUpdate(UpdateQuery query) throws RemoteException;

    /**
     * Takes a plain SQL string rather than a Query object.
     */
    public ResultSet runSQL(String sql) throws RemoteException;

    /**
     * The fully qualified name is required because the simple name Class would resolve to
     * java.lang.Class.
     */
    com.braretro.oms.olapi.internal.Class getClass(String classname) throws RemoteException;

    public int getPrimaryKeys(String tableName,String schemaPattern,int key_seq) throws RemoteException;
}
