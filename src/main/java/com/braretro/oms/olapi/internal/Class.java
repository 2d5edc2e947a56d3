/*
 * Describes one class of the data model, a table or view as reported by database metadata, with
 * its catalog, schema, name, type and remarks, its properties by name or index, and its relations.
 * The setters change only the in-memory description; save writes property changes to the schema,
 * and refresh reloads the description from the database.
 */
package com.braretro.oms.olapi.internal;

import com.braretro.oms.olapi.SchemaUpdateException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.beans.RelationVO;

import java.sql.SQLException;
import java.util.Date;

/**
 * Inside this package this name hides java.lang.Class, so code here that needs the reflection type
 * spells it out in full, as DBInstanceSet does.
 */
public interface Class {
    void addProperty(Property prop);

    String getCatalog();

    Property getProperty(String propname);

    Property getProperty(int i);

    int getPropertyCount();

    int getRelationCount();

    long getModelId();

    long getId();

    String getName();

    String getRemarks();

    String getSchema();

    String getType();

    long getDescriptionId();

    Date getTimestamp();

    Instance getNewInstance();

    String[] propertyNamesToArray();

    String[] originalPropertyNamesToArray();

    String[] getJavaClassNames();

    boolean refresh();

    boolean save() throws SQLException, SchemaUpdateException;

    void setId(long newId);

    void setModelId(long newModelId);

    void setCatalog(String newCatalog);

    void setName(String newName);

    void setRemarks(String newRemarks);

    void setSchema(String newSchema);

    void setType(String newType);

    void setDescriptionId(long newDescriptionId);

    void setTimestamp(Date newTimestamp);

    String toString();

    void deleteProperty(String property);

    void setJavaClassNames(String[] classnames);

    String getTable();

    void setTable(String table);

    PropertyVO getPropertyVO(int i) throws DataModelException;

    PropertyVO getPropertyVO(String name) throws DataModelException;

    RelationVO getRelationVO(int i) throws DataModelException;

    void setPrimaryKeyName(String field) throws DataModelException;

    String getPrimaryKeyName() throws DataModelException;

    ClassVO buildClassVO() throws DataModelException;
}
