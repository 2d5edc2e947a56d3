package com.braretro.oms.olapi.internal;

import com.braretro.oms.olapi.SchemaUpdateException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

import java.sql.SQLException;
import java.util.Vector;

/**
 * A data model: its named classes, their relations, a version number, and value objects built from
 * them.
 */
public interface Model {

    /**
     * SQL LIKE wildcard that matches every table name.
     */
    public final String DM_CLASS_TABLES_PATTERN = "%";

    /**
     * Set the version number for this model.
     */
    public void setVersion(long v);

    public String getModelName();

    public int getModelId();

    public long getDescriptionId();

    public String getModelLabel();

    public long getVersion();

    /**
     * Same names as getClassNames, returned as an array.
     */
    public String[] classNamesToArray();

    Vector getClassNames();

    Class getClass(String name);

    /**
     * Returns the data class for a given object id
     */
    public Class getClass(int id);

    int getClassCount();

    /**
     * Adds a data class to the generic model.
     */
    void addClass(Class dataClass) throws java.sql.SQLException, SchemaUpdateException;

    /**
     *
     * Returns an Instance of a given Class
     */
    public Instance getNewInstance(String className);

    public boolean refresh() throws SQLException, DataModelException;

    public String toString();

    /**
     * Returns the relation with given name
     */
    public Relation getRelation(String name);


    public ClassVO getClassVO(int classIndex) throws DataModelException;

    ClassVO getClassVO(String className) throws SQLException, DataModelException;

}
