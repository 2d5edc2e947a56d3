/*
 * Declares the remote business view of the browser bean, which clients get from
 * OMBrowserEJBHome.create(). Its methods cover connecting to a database, reading class and
 * property metadata, fetching instance sets, creating and updating instances, and running queries
 * or raw text. Because it extends EJBObject, every method declares RemoteException, so each call
 * may fail in transport as well as in the bean itself.
 */
package com.braretro.oms.ejb.interfaces;

import com.braretro.oms.olapi.beans.AppVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Query;
import com.braretro.oms.sql.SelectQuery;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface OMBrowserEJB extends javax.ejb.EJBObject {
    String echo(String message) throws RemoteException;
    /**
     * Three connect overloads take seven, six or four arguments, dropping the trailing cursor,
     * then driver and dbtype; the implementing bean decides what the omitted values become.
     */
    void connect(String url, String schema, String user, String password, String driver, String dbtype, String cursor) throws RemoteException;
    void connect(String url, String schema, String user, String password, String driver, String dbtype) throws RemoteException;
    void connect(String url, String schema, String user, String password) throws RemoteException;
    void disconnect() throws RemoteException;
    boolean isConnected() throws RemoteException;
    String[] getDBTypes() throws RemoteException;
    String getDbInfo() throws RemoteException;
    /**
     * The return type is fully qualified so that this Class does not clash with java.lang.Class.
     * It overloads Object.getClass() only by its String parameter.
     */
    com.braretro.oms.olapi.internal.Class getClass(String className) throws RemoteException;
    String[] getClassNames() throws RemoteException;
    int getClassPropertyCount(String className) throws RemoteException;
    String getClassPropertyName(String className, String propertyType) throws RemoteException;
    String getClassPropertyLabel(String className, String propertyLabel) throws RemoteException;
    int getClassPropertyType(String className, String propertyName) throws RemoteException;
    int getClassPropertySize(String className, String propertyName) throws RemoteException;
    /**
     * Objects such as InstanceSet, Instance and AppVO cross the remote boundary by value, so they
     * must stay serializable.
     */
    InstanceSet getInstances(String className, String where, String order) throws RemoteException;
    void refresh() throws RemoteException;
    AppVO getAppVO() throws RemoteException;
    void setVersion(long version) throws RemoteException;
    long getVersion() throws RemoteException;
    long create(Instance g) throws RemoteException;
    int update(Instance newClient) throws RemoteException;
    long getPrimaryKeys(String primaryKey, String tableName, int i) throws RemoteException;
    InstanceSet executeQuery(String query, SelectQuery sq) throws RemoteException;
    Object executeText(String queryTxt) throws RemoteException;
    boolean execute(Query query) throws RemoteException;
    int executeUpdate(Query update) throws RemoteException;
    String runTest() throws RemoteException;
}
