package com.braretro.oms.olapi.internal;

import com.braretro.modules.PackageConfiguration;
import com.braretro.oms.dbh.DBHandler;
import com.braretro.oms.olapi.SchemaUpdateException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The Model represent the enity model of the database in
 * term of Classes.
 *
 * The Model interface offer the basic functionalities,
 * and tie to the other components of the data model system.
 */
abstract class AbstractDataModel implements Model {
    /** name of the model */
    String modelName;
    /** label of the model */
    String modelLabel;
    /** id of the model */
    int modelId;
    /** description_id of the model */
    long descId;
    /** timestamp of the model */
    java.sql.Timestamp timestamp;
    /** vector of names for classes included in the datamodel */
    Vector classNames;
    /** vector of view names (subset of classNames) for classes included in the datamodel */
    Vector viewNames;
    /** package configuration */
    PackageConfiguration config;
    /** database default handler */
    protected DBHandler dbh;
    /** logger */
    Logger logger;
    /** the version of the data model */
    private long version;

    void setModelName(String n) {
        modelName = n;
    }

    public void addClass(Class c) throws SchemaUpdateException {
        try {
            c.save();
            // reload the model after saving the class
            refresh();
        } catch (Exception ee) {
            SchemaUpdateException e=new SchemaUpdateException(ee.getLocalizedMessage());
            e.initCause(ee);
            throw e;
        }
    }

    public String[] classNamesToArray() {
        String[] ret = new String[classNames.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (String) classNames.elementAt(i);
        }
        return ret;
    }

    public Class getClass(int index) {
        return getClass((String) classNames.elementAt(index));
    }

    public int getClassCount() {
        return classNames.size();
    }

    public Vector getClassNames() {
        return classNames;
    }

    public Instance getNewInstance(String classname) {
        Class c = getClass(classname);
        return c.getNewInstance();
    }

    public String toString() {
        String s = "DataModel:" + getModelName() + "\n";
        for (int i = 0; i < classNames.size(); i++)
            s += "Class " + classNames.elementAt(i) + "\n";

        return s;
    }
    public abstract Relation getRelation(String relationName);

    public abstract Class getClass(String className);

    public abstract boolean refresh() throws SQLException,DataModelException;

    public String getModelName() {
        return modelName;
    }

    public String getModelLabel() {
        return modelLabel;
    }

    protected ClassVO buildClassVO(Class c) throws DataModelException {
        return c.buildClassVO();
    }

    public ClassVO getClassVO(int index) throws DataModelException {
        return getClass(index).buildClassVO();
    }

    public ClassVO getClassVO(String className) throws java.sql.SQLException,DataModelException {
        return getClass(className).buildClassVO();
    }

    public int getModelId() {
        return modelId;
    }

    public long getDescriptionId() {
        return descId;
    }

    public boolean isView(String objname) {
        return viewNames.contains(objname);
    }
    public long getVersion() {
        return version;
    }
    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setDescriptionId(long descId) {
        this.descId = descId;
    }
    public void setVersion(long version) {
        this.version = version;
    }

    public void setModelLabel(String modelLabel) {
        this.modelLabel = modelLabel;
    }

    public void setDescId(int descId) {
        this.descId = descId;
    }

    public long getDescId() {
        return descId;
    }

    public void setClassNames(Vector vector) {
        classNames = vector;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public DBHandler getDbh() {
        return dbh;
    }

    public void setDbh(DBHandler dbh) {
        this.dbh = dbh;
    }

}
