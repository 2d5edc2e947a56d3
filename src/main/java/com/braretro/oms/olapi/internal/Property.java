package com.braretro.oms.olapi.internal;

import com.braretro.oms.olapi.beans.PropertyVO;

import java.rmi.RemoteException;

/**
 * Field/property metadata and value.
 */
public interface Property {

    // Constants related to OMS handling.
    // **********************************

    public static final String C_SYNC_NEW = "N";
    public static final String C_SYNC_MODIFIED = "M";
    public static final String C_SYNC_SYNCHRONIZED = "S";
    public static final String C_SYNC_DELETED = "D";

    public int getNullable();

    public boolean isAutoincrement();

    public boolean isSearchable();

    public boolean isCaseSensitive();

    public boolean isPrimaryKey();

    public boolean isReadOnly();

    public boolean isSigned();

    public int getIndex();

    public String getJavaClassName();

    public String getName();

    public int getSize();

    public String getTitle();

    public int getType();

    /**
     * Get property's value.
     * @return property's value.
     */
    public Object getValue();

    /**
     * Modify the property's index.
     * @param index The new index.
     */
    public void setIndex(int index);

    public void setName(String name);

    public void setSize(int size);

    public void setTitle(String title);

    public void setType(int type);

    public String toString();

    /**
     * Return a VO with the property's information.
     * @return PropertyVO
     */
    public PropertyVO buildPropertyVO(Model dm, long classId);

    /**
     * Update object's values from values in PropertyVO
     * @param pvo
     */
    public void updateFromPropertyVO(PropertyVO pvo);

    //Value Setter
    public void setValue(Object value);

    /**
     * Gets the sync-status of the property.
     * @return One of the C_SYNC_* values.
     * @see Property#C_SYNC_NEW
     * @see Property#C_SYNC_MODIFIED
     * @see Property#C_SYNC_SYNCHRONIZED
     * @see Property#C_SYNC_DELETED
     */
    public String getSynch();

    /**
     * Sets the sync-status of the property.
     * @param s the new sync status
     * @see Property#C_SYNC_NEW
     * @see Property#C_SYNC_MODIFIED
     * @see Property#C_SYNC_SYNCHRONIZED
     * @see Property#C_SYNC_DELETED
     */
    public void setSynch(String s);

    /**
     * Sets the type1 (OMS specific)
     * @param type1 The type1 value.
     */
    public void setType1(int type1) throws RemoteException;

    /**
     * Returns the type1 (OMS specific)
     * @return The type1 value.
     */
    public int getType1() throws RemoteException;

    /**
     * Sets the type2 (OMS specific)
     * @param type2 The type2 value.
     */
    public void setType2(String type2) throws RemoteException;

    /**
     * Returns the type2 (OMS specific)
     * @return The type2 value.
     */
    public String getType2() throws RemoteException;

    /**
     * Sets the SQL Type
     * @param sqltype The SQL type according to java.sql.Types.
     */
    public void setSqlType(int sqltype) throws RemoteException;

    /**
     * Returns the SQL Type
     * @return The SQL type according to java.sql.Types.
     */
    public int getSqlType() throws RemoteException;

    /**
     * Sets if the property is primary key.
     * @param flag True if the property is part of the primary key.
     */
    public void setPrimaryKey(boolean flag) throws RemoteException;

    /**
     * Sets a flag indicating whether values in the column are signed numbers.
     * @param flag True if the values are signed.
     * @throws RemoteException if operation failed
     */
    public void setSigned(boolean flag) throws RemoteException;

    /**
     * Sets a flag indicating whether you can use a column in a WHERE clause.
     * @param flag Becomes the WHERE flag value
     * @throws RemoteException if operation failed
     */
    public void setSearchable(boolean flag) throws RemoteException;

    /**
     * Sets a flag indicating whether the column is definitely not writable.
     * @param flag True to set the flag
     * @throws RemoteException if operation failed
     */
    public void setReadOnly(boolean flag) throws RemoteException;

    /**
     * Sets a flag indicating whether a column in the result set can contain a NULL value.
     * @param flag columnNoNulls, columnNullable or columnNullableUnknown
     * @throws RemoteException if operation failed
     */
    public void setNullable(int flag) throws RemoteException;

    /**
     * Sets the Java class for a column.
     * @param flag The Java class name.
     * @throws RemoteException if operation failed
     */
    public void setJavaClassName(String flag) throws RemoteException;

    /**
     * Sets whether the column is case sensitive.
     * @param flag Indicates whether the column is case sensitive
     * @throws RemoteException if operation failed
     */
    public void setCaseSensitive(boolean flag) throws RemoteException;

    public String getOriginalTable();
}
