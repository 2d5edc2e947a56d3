/*
 * Declares the remote interface of the browser bean: it extends EJBObject, so each call passes
 * through the EJB container and every method declares RemoteException. The calls cover opening and
 * closing a connection, reading class metadata by class and column name, fetching instances,
 * creating and updating an Instance, and running queries. Results come back as InstanceSet,
 * ResultSet or Vector, or as plain values.
 */
package com.braretro.oms.ejb.interfaces;

import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Query;
import com.braretro.oms.sql.SelectQuery;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.Vector;

import javax.ejb.EJBObject;

public interface OMBrowserEJB extends EJBObject {

    public String echo(String msg) throws RemoteException;
    /**
     * The three connect overloads share their first four arguments; the longer forms add username
     * and password, and then a database type.
     */
    public void connect(String server, String port, String db, String server1,String username,String password,String dbType) throws RemoteException;
    public void connect(String server, String port, String db, String server1,String username,String password) throws RemoteException;
    public void connect(String server, String port, String db, String server1) throws RemoteException;
    public void disconnect() throws RemoteException;
    public boolean isConnected() throws RemoteException;
    /**
     * getDBTypes lists database type names as strings, and getDbInfo returns one descriptive
     * string.
     */
    public String[] getDBTypes() throws RemoteException;
    public String getDbInfo() throws RemoteException;
    public com.braretro.oms.olapi.internal.Class getClass (String p0) throws RemoteException;
    public String[] getClassNames() throws RemoteException;
    public int getClassPropertyCount(String p0) throws RemoteException;
    public String getClassPropertyName(String className, String colName) throws RemoteException;
    public String getClassPropertyLabel(String className, String colName) throws RemoteException;
    public int getClassPropertyType(String className, String colName) throws RemoteException;
    public int getClassPropertySize(String className, String colName) throws RemoteException;
    public Vector getInstances(String className, String colName, String finder) throws RemoteException;
    public void refresh() throws RemoteException;
    public AppVO getAppVO() throws RemoteException;
    /**
     * setVersion and getVersion read and write the same long value.
     */
    public void setVersion(long version) throws RemoteException;
    public long getVersion() throws RemoteException;
    public long create(Instance inst) throws RemoteException;
    public int update(Instance inst) throws RemoteException;
    /**
     * getPrimaryKeys takes a class, a property and a count, and returns one long.
     */
    public long getPrimaryKeys(String className, String propertyName , int size) throws RemoteException;
    /**
     * executeQuery is overloaded: given a property name it returns an InstanceSet, and without one
     * it returns the raw ResultSet.
     */
    public InstanceSet executeQuery(String propertyName, SelectQuery query) throws RemoteException;
    public ResultSet executeQuery(SelectQuery query) throws RemoteException;
    public InstanceSet executeText(String propertyName) throws RemoteException;
    public boolean execute(Query query) throws RemoteException;
    public int executeUpdate(Query query) throws RemoteException;
    public ResultSet runSQL(String query) throws RemoteException;
    public String runTest() throws RemoteException;

}
