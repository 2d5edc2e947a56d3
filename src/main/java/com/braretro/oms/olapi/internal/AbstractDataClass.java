/*
 * Shared base for the data model's Class objects. It holds table metadata and an ordered Vector of
 * Property objects, which are looked up by name through colname2index. Properties are only added
 * (duplicates are skipped) or flagged for deletion, and each carries a sync status: N when added,
 * S when refreshed, D when deleted. buildClassVO turns the class into a ClassVO or ViewVO, and
 * delegates each property to Property.buildPropertyVO with the parent model and this class's id.
 * getNewInstance needs javaClassNames set beforehand.
 */
package com.braretro.oms.olapi.internal;

import com.braretro.oms.olapi.SchemaUpdateException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.olapi.beans.ViewVO;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A Class is the central entity in the data model,
 * it represent a collection of all instances that
 * share common characteristics and statuses.
 */
abstract class AbstractDataClass implements Class {
    /**
     * Type that represent a real data table
     */
    public final static String TYPE_TABLE = "TABLE";
    /**
     * Type that represent a view over other tables
     */
    public final static String TYPE_VIEW = "VIEW";
    // column positions in metadata result set
    int POS_TABLE_CAT = 1;
    /**
     * Positions 1 to 5 follow the column order catalog, schema, name, type, remarks of the table
     * description returned by JDBC DatabaseMetaData.getTables.
     */
    int POS_TABLE_SCH = 2;
    int POS_TABLE_NAM = 3;
    int POS_TABLE_TYP = 4;
    int POS_TABLE_REM = 5;
    // reference to parent
    Model dm;
    // array of properties
    Vector vProperties;
    /**
     * names of the original classes (used by views)
     **/
    String[] names;
    /**
     * name of the primary key
     */
    String primaryKeyName;
    /**
     * names of the java classes of the properties
     */
    String[] javaClassNames;
    /**id*/
    long id;
    /**dmodel id*/
    long modelId;
    /**description id*/
    long descriptionId;
    /**timestamp*/
    Date timestamp;
    /**catalog name*/
    String catalog;
    /**schema name*/
    String schema;
    /**table name*/
    String table;
    /**name*/
    String name;
    /**type*/
    String type;
    /**remarks*/
    String remarks;
    /**
     * logger
     */
    Logger logger;

    /**
     * initialize the Class logger
     */
    protected void init() {
        // The logger is keyed to the runtime subclass and stays null until init is called.
        logger = Logger.getLogger(getClass());
    }

    /**
     * Linear, case-sensitive search that returns the index of the first matching name. It returns
     * -1 when no property has been added yet or the name is absent.
     */
    protected int colname2index(String s) {
        if (vProperties == null) {
            return -1;
        }
        for (int n = 0; n < vProperties.size(); n++) {
            if (((Property) vProperties.elementAt(n)).getName().equals(s))
                return n;
        }
        return -1;
    }

    public String toString() {
        String s = "";
        s += "DataClass:" + name + "\n";
        s += "Property names:";
        for (int n = 0; n < vProperties.size(); n++)
            s += ((Property) vProperties.elementAt(n)).getName() + " ";
        s += "\n";
        return s;
    }

    /** metodo per l'implementazione dell'interfaccia Class*/

    public Property getProperty(String name) {
        // An unknown name yields null rather than an exception; getPropertyVO(String) turns that
        // null into a DataModelException.
        int n = colname2index(name);
        if (n != -1)
            return (Property) vProperties.elementAt(n);
        else {
            return null;
        }
    }

    public Property getProperty(int i) {
        // Indexes follow insertion order. An index outside 0..size-1 makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException.
        return (Property) vProperties.elementAt(i);
    }

    /**
     * Like toString and propertyNamesToArray, this needs the vector, which exists only after the
     * first addProperty call.
     */
    public int getPropertyCount() {
        return vProperties.size();
    }

    /**
     * Properties added through the public method are flagged N, meaning not yet in the database.
     */
    public void addProperty(Property p) {addProperty(p,"N");}

     /**
      * If a property with the same name is already present, the call returns silently and does not
      * change that property's status. For example, adding "code" as N and then refreshing "code"
      * leaves a single entry, still flagged N.
      */
     void addProperty(Property p, String status) {
        if (vProperties == null) {
            vProperties = new Vector();
        } else {
            int idx = colname2index(p.getName());
            if (idx >= 0) {
                return;
            }
        }
        p.setSynch(status);
        vProperties.add(p);
    }
     /**
      * Properties read back from the database are flagged S, meaning synchronized.
      */
     void refreshProperty(Property p) {addProperty(p,"S");}
     
    /**
     * Deletion only sets the D flag. The property stays in the vector, so it still counts in
     * getPropertyCount and still appears in buildClassVO output.
     */
    public void deleteProperty(String name) {
        int idx = colname2index(name);
        if(idx<0) {
            System.out.println("Property not found in schema");
            return;
        }
        Property p = (Property) vProperties.elementAt(idx);
        p.setSynch("D");
    }

    public String getType() {
        return type;
    }

    public void setType(String t) {
        type = t;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String s) {
        schema = s;
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String r) {
        remarks = r;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String s) {
        catalog = s;
    }

    public Instance getNewInstance() {
        // The value array is sized from javaClassNames rather than from the property count, and
        // every slot starts as null.
        return new DataInstance(getName(), null, propertyNamesToArray(), originalPropertyNamesToArray(), new Object[javaClassNames.length], getJavaClassNames(), getType());
    }

    public String[] propertyNamesToArray() {
        String[] ret = new String[vProperties.size()];
        for (int n = 0; n < vProperties.size(); n++)
            ret[n] = ((Property) vProperties.elementAt(n)).getName();
        return ret;
    }

    public String[] originalPropertyNamesToArray() {
        // Here the original names are simply the current names. buildClassVO copies them into the
        // ViewVO for views.
        return propertyNamesToArray();
    }

    public String[] getJavaClassNames() {
        return javaClassNames;
    }

    public void setJavaClassNames(String[] s) {
        javaClassNames = s;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String t) {
        table = t;
    }
    public abstract boolean save() throws SQLException, SchemaUpdateException ;
    public abstract boolean refresh();
    /**
     * generate a ClassVO using this Class object as container.
     *
     * @return the value object describing this Class
     */
    public ClassVO buildClassVO() throws com.braretro.oms.olapi.internal.DataModelException {
        ClassVO cld = null;
        ViewVO lvo = null;
        // type must be set first, because a null type throws NullPointerException at this
        // comparison. Only VIEW and TABLE produce a value object; any other type ends in
        // DataModelException.
        if (type.equals(TYPE_VIEW)) {
            lvo = new ViewVO();
            cld = lvo;
            lvo.setOriginalPropertyNames(originalPropertyNamesToArray());
            lvo.setOriginalClassnames(getNames());
        }
        if (type.equals(TYPE_TABLE)) {
            cld = new ClassVO();
        }
        if (cld == null) {
            throw new DataModelException("DB table type not supported");
        }
        cld.setId(getId());
        cld.setName(getName());
        cld.setModelId(getModelId());
        // The label is filled with the class name.
        cld.setLabel(getName());
        cld.setDescId(getDescriptionId());
        cld.setType(getType());
        cld.setComments(getRemarks());
        int ix;
        // Property VOs keep vector order and include properties flagged D.
        PropertyVO[] pv = new PropertyVO[getPropertyCount()];
        for (ix = 0; ix < getPropertyCount(); ix++)
            pv[ix] = getPropertyVO(ix);
        cld.setPropertyVOs(pv);
        RelationVO[] rv = new RelationVO[getRelationCount()];
        for (ix = 0; ix < getRelationCount(); ix++) {
            rv[ix] = getRelationVO(ix);
        }
        cld.setRelationVOs(rv);
        return cld;
    }

    protected PropertyVO buildPropertyVO(Property p) throws DataModelException {
        // The VO records getId() as its class id, so the id should be assigned before VOs are
        // built.
        return p.buildPropertyVO(dm, getId());
    }

    public com.braretro.oms.olapi.beans.PropertyVO getPropertyVO(int index) throws com.braretro.oms.olapi.internal.DataModelException {
        return buildPropertyVO(getProperty(index));
    }

    public com.braretro.oms.olapi.beans.PropertyVO getPropertyVO(String propName) throws com.braretro.oms.olapi.internal.DataModelException {
        Property p = getProperty(propName);
        if (p == null) {
            throw new DataModelException("Property not found: " + propName);
        }
        return buildPropertyVO(p);
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public long getModelId() {
        return modelId;
    }

    public void setDescriptionId(long descriptionId) {
        this.descriptionId = descriptionId;
    }

    public long getDescriptionId() {
        return descriptionId;
    }

    public void setTimestamp(Date ts) {
        timestamp = ts;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setPrimaryKeyName(String primaryKeyName) {
        this.primaryKeyName = primaryKeyName;
    }

    public String getPrimaryKeyName() {
        return primaryKeyName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }
    abstract Property buildProperty(Object row,int pos);
    /**
     * getter for names
     *
     * @return array of String
     */
    public String[] getNames() {
        // For views, buildClassVO copies this array into the ViewVO as the original class names.
        return names;
    }

    /**
     * setter for names
     *
     * @param names_ array of String
     */
    public void setNames(String[] names_) {
        names = names_;
    }
}
