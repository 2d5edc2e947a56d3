/*
 * Represents one row of a class or view as parallel arrays of property names, values and Java
 * class names, with the first value treated as the row id. Values are found by searching the name
 * array for an index. setId keeps the inherited id, the cached GlobalID and values[0] in step. An
 * instance is built either from class metadata or from a set's row array, which it keeps by
 * reference, so setValue writes into that row.
 */
package com.braretro.oms.olapi.beans;

import com.braretro.util.Configuration;

public class DataInstance extends XMLBean implements Instance {
    private String classname;
    private String[] classnames;
    private Object[] values;
    private String[] propertyNames;
    private String[] originalNames;
    private String[] valuesClassNames;  //class names according to the java class definitions.
    private String type;
    private GlobalID glid;
    private long classId = -1;

    /**
     * Linear scan returning the first matching index, or -1 when the names are unset, empty or
     * don't contain the name.
     */
    public int name2index(String name) {
        if (propertyNames == null)
        {
            return -1;
        }
        if (propertyNames.length <= 0)
        {
            return -1;
        }
        for (int i = 0; i < propertyNames.length; i++)
        {
            if (propertyNames[i].equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    public DataInstance() {
    }

    /**
     * Copies names, type and Java class names from the class; original class and property names
     * are set only for a view. Values stay null until the first setValue allocates them.
     */
    public DataInstance(ClassVO c) {
        if (c == null)
            throw new RuntimeException("Class is null");
        this.classname = c.getName();
        this.classId = c.getId();
        propertyNames = c.getPropertyNames();
        if (c instanceof ViewVO) {
            ViewVO v = (ViewVO) c;
            classnames = v.getOriginalClassnames();
            originalNames = v.getOriginalPropertyNames();
        }
        setType(c.getType());
        valuesClassNames = c.getJavaClassNames();
        
        setIcon(c.getIcon());
    }

    public DataInstance(String classname, String[] classnames, String[] names, String[] originalNames, Object[] values, String[] javaClassNames, String type) {
        try {
            // Takes the id from values[0] as a Long or by parsing its text; any failure, such as
            // an empty array or non-numeric text, is ignored and the id is left as it was. This
            // runs before this.values is assigned, so setId cannot rewrite values[0] here.
            setId(values[0] instanceof Long ? ((Long) values[0]).longValue() : Long.parseLong("" + values[0]));
        } catch (Exception e) {
        }
        this.propertyNames = names;
        this.originalNames = originalNames;
        this.values = values;
        this.classname = classname;
        this.classnames = classnames;
        this.valuesClassNames = javaClassNames;
        this.type = type;
        this.setIcon(Configuration.getClassIcon(classname));
    }

    public String getInstanceType() {
        return this.classname;
    }

    public Object getValue(int index) {
        // Only -1 and a missing array map to null; any other out-of-range index throws.
        return index == -1 || values == null ? null : values[index];
    }

    public Object getValue(String name) {
        int i = name2index(name);
        // An unknown name throws, while a known name beyond the end of a shorter values array
        // gives null.
        if (i == -1)
            throw new RuntimeException("Field " + name + " not found in class " + classname);
        if (values != null && values.length >= i + 1)
            return values[i];
        return null;
    }

    public Object[] getValues() {
        return values;
    }

    public void setInstanceType(String type) {
        this.type = type;
    }

    public void setValue(String name, Object value) {
        int idx = name2index(name);
        // Unknown names are silently ignored, unlike in getValue(String).
        if (idx >= 0 && idx < this.getPropertyCount())
            setValue(idx, value);
    }

    public void setValue(int index, Object value) {
        // Allocates the array from the property count on the first write, so propertyNames must be
        // set before this is called.
        if (values == null)
            values = new Object[propertyNames.length];
        values[index] = value;
        try {
            // Column 0 is the id column: a Long sets the id, null or an empty string sets 0, and
            // numeric text is parsed. So setValue(0, "42") ends with id 42 and, when there are at
            // least two columns, with values[0] replaced by Long 42; unparsable text or any other
            // type leaves the id unchanged.
            if (index == 0) {
                if (value instanceof Long) {
                    setId(((Long) value).longValue());
                } else {
                    if (value == null)
                        setId((long) 0);
                    else if (value instanceof String) {

                        String sValue = (String) value;

                        if (sValue.length() == 0) {
                            setId((long) 0);
                        } else {
                            try {
                                setId(Long.valueOf((String) value).longValue());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {

            t.printStackTrace();
        }
    }

    public void setValues(Object[] values) {
        this.values = values;
        if (this.values != null && this.values[0] instanceof Long)
            setId(((Long) this.values[0]).longValue());
    }

    /**
     * Falls back from property names to values to original class names, and returns -1 when none
     * of them is set.
     */
    public int getPropertyCount() {
        if (propertyNames != null)
            return propertyNames.length;
        if (getValues() != null)
            return getValues().length;
        if (getClassnames() != null)
            return getClassnames().length;
        return -1;
    }

    public String getName(int index) {
        return propertyNames[index];
    }

    public String[] getPropertyNames() {
        return propertyNames;
    }

    public void setPropertyNames(String[] names) {
        this.propertyNames = names;
    }

    public int getIndex(String name) {
        return name2index(name);
    }

    public String[] getValuesClassNames() {
        return valuesClassNames;
    }

    public void setValuesClassNames(String[] valuesClassNames) {
        this.valuesClassNames = valuesClassNames;
    }

    public String getValueClassName(int i) {
        return valuesClassNames[i];
    }

    public void close() {

    }

    public String getClassname() {
        return this.classname;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public String[] getClassnames() {
        return classnames;
    }

    public String toString() {
        return getClassname() + "." + getId();
    }

    public void setId(long id) {
        super.setId(id);
        if (glid != null) glid.setId(id);
        // Keeps values[0] equal to the id, but only for rows with more than one column.
        if (values != null && values.length > 1) {
            values[0] = id;
        }
    }

    public void setClassname(String classname) {
        this.classname = classname;
        if (glid != null) glid.setClassname(classname);
    }

    public GlobalID getGlobalId() {
        // Created lazily from the current class name and id; after that, setId and setClassname
        // keep it updated.
        if (glid == null) glid = new GlobalID(getClassname(), getId());
        return glid;
    }

    /**
     * Copies into the given bean by passing this instance's own array references, the values array
     * included.
     */
    public void clone(Instance bean) {
        bean.setClassname(classname);
        bean.setClassnames(classnames);
        bean.setValues(values);
        bean.setPropertyNames(propertyNames);
        bean.setOriginalNames(originalNames);
        bean.setValuesClassNames(valuesClassNames);
        bean.setType(type);
        bean.setIcon(getIcon());
    }

    public GlobalID getGlid() {
        return this.glid;
    }

    public void setGlid(GlobalID glid) {
        this.glid = glid;
    }

    public void setClassnames(String[] classnames) {
        this.classnames = classnames;
    }

    public String[] getOriginalNames() {
        if (originalNames != null)
        {
            return originalNames;
        }
        else
        {
            return this.propertyNames;
        }
    }

    public void setOriginalNames(String[] originalNames) {
        this.originalNames = originalNames;
    }

    public boolean hasProperty(String field_name) {
        for (int i = 0; i < this.propertyNames.length; i++)
        {
            if (propertyNames[i].equals(field_name))
            {
                return true;
            }
        }
        return false;
    }

    /** Id of the class (oms_sch_class) this instance was made for; -1 when not known. */
    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    /**
     * Sets the times that every save keeps: creation_time for a new instance (id 0) and
     * last_modified, where the class has them.
     */
    public void setAutomaticFields() {
        java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
        // An id of 0 marks an unsaved instance, so creation_time is set only then; both stamps use
        // the same time.
        if (getId() == 0 && hasProperty("creation_time"))
            setValue("creation_time", now);
        if (hasProperty("last_modified"))
            setValue("last_modified", now);
    }
}
