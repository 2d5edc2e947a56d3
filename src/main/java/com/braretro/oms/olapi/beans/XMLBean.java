package com.braretro.oms.olapi.beans;

import com.braretro.util.BaseBean;
import com.braretro.util.cipher.Base64;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * Base Class for serializable beans in olapi.internal data model implementation.
 * <p>
 * The XMLBean serializes the data model beans as gzip compressed XML.<br>
 * The class is useful also for quick storage/retrieval of
 * all data model in a compressed cache file.<br>
 * </p>
 */

public class XMLBean extends BaseBean {
    /* internal id */
    private long id;
    /* name of this class, used to ensure uniqueness into the model */
    private String name;
    /* datamodel descriptor attached to this class */
    private long descId;
    /* time of model retrieval from DB */
    private Date generatedAt;
    /* boolean flag to summon dirty status */
    private boolean dirty;
    /* should be deleted */
    private boolean erased;
    /* visibility on GUI (class) */
    private int visibility;
    /* generic object ref */
    private Object o;
    /* label, comments and order shown on GUI */
    private String label;
    private String comments;
    private int ord;

    /**
     * @return Returns the o.
     */
    public Object getO() {
        return o;
    }

    /**
     * @param o The o to set.
     */
    public void setO(Object o) {
        this.o = o;
    }

    /* generic attributes */
    private GenAttr genericAttr;
    /* enable compression on serialization */
    private static final boolean COMPRESS_CACHE = true;
    /* the class icon */
    private Icon icon;

    /* visibility values */
    public static final int DEFAULT_VISIBILITY = 0;
    public static final int VISIBLE = 1;
    public static final int NOT_VISIBLE = 2;

    public final Date getGeneratedAt() {
        return generatedAt;
    }

    public final void setGeneratedAt(Date gen) {
        generatedAt = gen;
    }

    public final void setGenericAttr(GenAttr a) {
        genericAttr = a;
    }

    public final GenAttr getGenericAttr() {
        return genericAttr;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final void setDirty(boolean b) {
        dirty = b;
    }

    public final boolean isErased() {
        return erased;
    }

    public final void setErased(boolean b) {
        erased = b;
    }

    public final long getDescId() {
        return descId;
    }

    public final void setDescId(long l) {
        descId = l;
    }

    public final long getId() {
        return id;
    }

    public void setId(long l) {
        id = l;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String n) {
        name = n;
    }

    /**
     * Update a DataInstance interface as mapper for this bean.
     * <p>
     * Copies id, name and description id into the instance.
     * </p>
     * @param   di  of the DataInstance to be updated
     */
    public void copyToInstance(DataInstance di) {
        di.setValue("id", new Long(id));
        di.setValue("name", name);
        di.setValue("description_id", new Long(descId));
    }

    /**
     * Update this bean from an Instance interface of the current object
     * <p>
     * Reads id, name and description id from the instance.
     * </p>
     * @param   i   Instance interface as a complex buffer for model data
     */
    public void updateFromInstance(Instance i) {
        setId(((Long) i.getValue(0)).longValue());
        setName((String) i.getValue("name"));
        setDescId(((Long) i.getValue("description_id")).longValue());
    }

    /**
     * Getter for property visibility.
     *
     * @return Value of property visibility.
     */
    public int getVisibility() {
        return visibility;
    }

    /**
     * Setter for property visibility.
     * @param visibility New value of property visibility.
     */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String toString() {
        return name;
    }

    /** Persistence API */
    public final void xmlSerialize(OutputStream os_out) {
        XMLEncoder e = new XMLEncoder(os_out);
        // Helps the XMLEncoder correctly encode Date
        PersistenceDelegate DateDelegate = new PersistenceDelegate() {
                protected Expression instantiate(Object oldInstance, java.beans.Encoder out) {
                    java.sql.Date obj = (java.sql.Date) oldInstance;
                    Long val = new Long(obj.getTime());
                    return new Expression(obj, obj.getClass(), "new", new Object[] { val });
                }
            };
        PersistenceDelegate TimestampDelegate = new PersistenceDelegate() {
                protected Expression instantiate(Object oldInstance, java.beans.Encoder out) {
                    Timestamp obj = (Timestamp) oldInstance;
                    Long val = new Long(obj.getTime());
                    return new Expression(obj, obj.getClass(), "new", new Object[] { val });
                }
            };
        e.setPersistenceDelegate(java.sql.Date.class, DateDelegate);
        e.setPersistenceDelegate(Timestamp.class, TimestampDelegate);
        e.writeObject(this);
        e.close();
    }

    /** Persistence API */
    public static final XMLBean readFromStream(InputStream is_in) throws IOException {
        XMLDecoder d = new XMLDecoder(new GZIPInputStream(is_in));
        return (XMLBean) d.readObject();
    }

    /** Persistence API */
    public static final XMLBean readFromFile(String filename) throws IOException {
        Logger l = Logger.getLogger("com.braretro.oms.olapi.beans.XMLBean");
        XMLBean b = null;
        FileInputStream fis = null;
        try {
            l.debug("XMLBean Reading from cache file:" + filename);
            fis = new FileInputStream(filename);
            b = XMLBean.readFromStream(fis);
        } catch (Exception e) {
            l.info("Cannot read from cache file: " + filename + "(Exception:" + e.getMessage() + ")");
        } finally {
            try { fis.close(); } catch (Exception ioe) {};
        }
        return b;
    }

    /** Persistence API */
    public final static void writeToStream(XMLBean b, OutputStream os_out) throws IOException {
        GZIPOutputStream gos = new GZIPOutputStream(os_out);
        b.xmlSerialize(gos);
        gos.finish();
    }

    /** Persistence API */
    public final static void writeToFile(XMLBean b, String filename) throws IOException {
        Logger l = Logger.getLogger("com.braretro.oms.olapi.beans.XMLBean");
        FileOutputStream fos = null;
        try {
            l.debug("XMLBean Writing to cache:" + filename);
            fos = new FileOutputStream(filename);
            XMLBean.writeToStream(b, fos);
        } catch (Exception e) {
            l.info("Cannot write to cache file: " + filename + "(" + e.getMessage() + ")");
        } finally {
            try { fos.close(); } catch (Exception ioe) {};
        }
    }

    public static String CLASSNAME;

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * export in csv format(this is summary information!!!)
     */
    public void export2csv(Writer w) throws IOException {
        w.write("XMLBEAN;" + getId() + ";" + getName() + "\n");
    }

    public static String CLASSTYPE;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getOrd() {
        return ord;
    }

    public void setOrd(int ord) {
        this.ord = ord;
    }

    /**
     * Takes label and comments from the description of this bean's descId, when there is one.
     */
    public void refreshMyLabel(HashMap<Long, DescriptionVO> descriptionsMap) {
        DescriptionVO d = descriptionsMap == null ? null : descriptionsMap.get(getDescId());
        if (d != null) {
            setLabel(d.getShortDesc());
            setComments(d.getComment());
        }
    }

    /** Serializes the object to a Base64 string, the form in which beans travel between tiers. */
    public String encode64() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(this);
        oos.close();
        return Base64.encodeBytes(baos.toByteArray());
    }

    /** Reads back an object written by encode64, of the classes that a context may hold. */
    public static Object readObject64(String s) throws IOException, ClassNotFoundException {
        if (s == null)
            return null;
        ObjectInputStream ois = SvcContext.open(Base64.decode(s));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
