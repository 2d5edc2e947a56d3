/*
 * Keeps class-level metadata for a data class in the oms_sch_class table. refresh() loads the row
 * whose name matches the class, or default values when there is none. buildClassVO() turns that
 * state into a ClassVO whose label and comments come from the linked description. save(ClassVO)
 * copies the VO values in, updates or inserts the table row, saves dirty properties, and ends with
 * save(), which persists through the superclass and reloads the row. Properties are created from
 * result set metadata as OMSDataProperty objects.
 */
package com.braretro.oms.olapi.internal;

import com.braretro.oms.dbh.DBHandler;
import com.braretro.oms.olapi.SchemaUpdateException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.PropertyVO;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.InsertQuery;
import com.braretro.oms.sql.Query;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.oms.sql.UpdateQuery;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

/**
 *   Implements OMS's 1st level data class metadata. Includes all classes and fields
 */
class OMSDataClass extends DataClass {
    /**
     * These values apply when refresh() finds no oms_sch_class row for the class.
     */
    private static final boolean DEFAULT_ATTACHMENTS = false;
    private static final int DEFAULT_VISIBILITY = 1;

    private boolean attachments;
    private int visible;

    OMSDataClass(DBHandler dbhandler, OMSDataModel model, String name) {
        super(model, name);
    }

    /**
     * Issues a MAX query over one column and returns the first value, or null when there is no
     * row. The result set is closed even if reading it throws.
     */
    public static Object getMax(DBHandler dbh, String table, String field) throws SQLException {
        SelectQuery sq = new SelectQuery();
        sq.setTarget(new Field[]{
                new Field(table, field, "", "MAX")
        });
        ResultSet rs = dbh.executeQuery(sq);
        Object max;
        try {
            if (!rs.next()) {
                max = null;
            } else
                max = rs.getObject(1);
        } finally {
            rs.close();
        }
        return max;
    }

    public ClassVO buildClassVO() throws DataModelException {
        ClassVO myClass;
        myClass = super.buildClassVO();
        // A description id of 0 means no description is linked. Lookup failures are only logged,
        // so a ClassVO is still returned.
        long descId = getDescriptionId();
        if (descId != 0) {
            try {
                DescriptionVO descvo = ((OMSDataModel) dm).getDescriptionVO(descId);
                if (descvo != null) {
                    myClass.setLabel(descvo.getShortDesc());
                    myClass.setDescId(descvo.getDescId());
                    myClass.setComments(descvo.getComment());
                } else {
                    this.logger.error("Description not found for id:" + descId);

                }

            } catch (Exception _ex) {
                this.logger.error("Description not found for id:" + descId);
            }
        }

        // Visibility and attachments are applied even when the description lookup fails.
        myClass.setVisibility(this.visible);
        myClass.setAttachmentEnabled(this.attachments);
        return myClass;
    }


    /**
     * Refreshes the metadata from oms_sch_class
     *
     * @return boolean false if the metadata could not be read
     */
    public boolean refresh() {
        Long l;
        super.refresh();
        try {
            //Check if the class has infact been defined in oms_sch_class
            SelectQuery q = new SelectQuery();
            q.setTarget(new Field[]{
                    new Field("oms_sch_class", "*")
            });
            Filter filters2[][] = {
                    {
                            new Filter(new Field("oms_sch_class", "name", "'" + this.name.replace("'", "''") + "'"), 1)
                    }
            };
            q.setFilters(filters2);
            ResultSet rset = dbh.executeQuery(q);
            if (rset != null) {
                try {
                    if (rset.next()) {
                        // The cast expects the driver to return Long. Any other type throws, is
                        // caught below and makes refresh() return false.
                        l = (Long) rset.getObject("description_id");
                        this.descriptionId = l != null ? l.longValue() : 0L;
                        l = (Long) rset.getObject("model_id");
                        this.modelId = l != null ? l.longValue() : 0L;
                        this.timestamp = (Date) rset.getObject("last_modified");
                        this.id = rset.getInt("id");

                        this.visible = rset.getInt("visible");
                        this.attachments = rset.getBoolean("attachments");
                    }
                } finally {
                    rset.close();
                }
            }
            // An id still at 0 is treated as no row found. The id is then set to -1, which
            // save(ClassVO) and buildPropertyVO() treat as a class without a stored row.
            if (this.id == 0L) {
                //no metadata from oms_sch_class available for this class, so defaults are used
                this.descriptionId = 0L;
                this.modelId = 0L;
                this.timestamp = null;
                this.id = -1L;
                this.visible = DEFAULT_VISIBILITY;
                this.attachments = DEFAULT_ATTACHMENTS;

            }
        } catch (Exception e) {
            // Errors are only printed; the caller sees false.
            e.printStackTrace();
            System.err.println("OMSDataClass: Error obtaining field level metadata");
            return false;
        }
        return true;
    }

    public static int getMaxClassId(DBHandler dbh) throws SQLException {
        Object o = getMax(dbh, "oms_sch_class", "id");
        // On an empty table MAX yields SQL NULL, and a non-Long value also falls here, so both
        // give 0. A Long beyond the int range is truncated by intValue().
        if (o instanceof Long)
            return ((Long) o).intValue();
        else
            return 0;
    }

    /**
     * Saves the class and reloads its metadata
     *
     * @return boolean always true
     */
    public boolean save() throws java.sql.SQLException, SchemaUpdateException {
        super.save();
        // The reload picks up the id of a row that updateSchClass() just inserted, because the
        // lookup goes by name.
        refresh();
        return true;
    }




    /**
     * The steps run in a fixed order: copy the VO fields, write oms_sch_class, save the
     * properties, then call save(). Because save() refreshes last, the object ends up matching the
     * stored row.
     */
    public boolean save(ClassVO cvo) throws java.sql.SQLException, DataModelException {

        this.logger.debug("Updating schema class: " + cvo + "...");
        //copy general schema data from cvo data
        updateFromClassVO(cvo);
        //update data in OMS_SCH_CLASS
        updateSchClass(cvo);
        PropertyVO propertiesvos[] = cvo.getPropertyVOs();

        if (propertiesvos != null) {
            for (int j = 0; j < propertiesvos.length; j++) {
                if (propertiesvos[j] != null) {
                    // Properties not yet tied to a class (class id -1) adopt the VO's id, but only
                    // when the VO has an id.
                    if (propertiesvos[j].getClassId() == -1L && cvo.getId() != -1L) {
                        propertiesvos[j].setClassId(cvo.getId());
                    }
                    if (propertiesvos[j] != null && propertiesvos[j].isDirty()) {
                        // Only dirty property VOs are written. A name with no existing property
                        // creates a new OMSDataProperty, adds it to the class and then saves it.
                        OMSDataProperty omsdp = (OMSDataProperty) getProperty(propertiesvos[j].getName());
                        if (omsdp != null) {
                            omsdp.save(propertiesvos[j]);

                        } else {
                            omsdp = new OMSDataProperty(propertiesvos[j]);
                            addProperty(omsdp);
                            omsdp.save(propertiesvos[j]);
                        }
                    }
                }
            }

        }
        this.logger.debug("Finished updating schema class: " + cvo + ".");

        HashMap clsgenattrs = cvo.getGenericAttr();
        if (clsgenattrs != null) {
            // Generic attributes are not stored; each entry only logs a warning.
            for (int j = 0; j < clsgenattrs.size(); j++) {

                this.logger.warn("Class' gen attrs save not supported: ");
            }


        }
        save();
        return true;
    }

    private void updateFromClassVO(ClassVO cvo) {
        //description id
        this.descriptionId = cvo.getDescId();
        modelId = cvo.getModelId();
        visible = cvo.getVisibility();
        attachments = cvo.isAttachmentEnabled();


    }

    protected PropertyVO buildPropertyVO(Property p) throws DataModelException {
        PropertyVO myProperty = p.buildPropertyVO(dm, getId());
        // A property VO without a class id takes this class's id and its index as order. It is
        // saved at once when the property is an OMSDataProperty and the class has an id other than
        // -1.
        if (myProperty.getClassId() == -1L) {
            myProperty.setClassId(getId());
            myProperty.setOrd(p.getIndex());
            if (p instanceof OMSDataProperty && getId() != -1L) {
                ((OMSDataProperty) p).save(myProperty);
            }

        }
        return myProperty;
    }


    private void updateSchClass(ClassVO clsvo) throws java.sql.SQLException, SchemaUpdateException {
        this.logger.debug("Updating OMS_SCH_CLASS for " + clsvo.getName());
        int rows = 0;
        try {

            UpdateQuery uq = new UpdateQuery();
            uq.setTarget(new Field[]{
                    new Field("oms_sch_class", "name", clsvo.getName()),
                    new Field("oms_sch_class", "model_id", new Long(clsvo.getModelId())),
                    new Field("oms_sch_class", "description_id", new Long(clsvo.getDescId())),
                    new Field("oms_sch_class", "visible", new Integer(clsvo.getVisibility())),
                    new Field("oms_sch_class", "last_modified", Query.getTimestamp()),
                    new Field("oms_sch_class", "attachments", new Boolean(clsvo.isAttachmentEnabled()))
            });
            uq.setFilter(new Field("oms_sch_class", "id", new Long(clsvo.getId())), 1);
            rows = dbh.executeUpdate(uq);

        } catch (Exception _ex) {
            _ex.printStackTrace();
        }
        if (rows == 0) {
            // create metadata
            InsertQuery iq = new InsertQuery();
            long pk = clsvo.getId();
            // An id of 0 or -1 gets a new key; any other id is inserted as given.
            if (pk == 0L || pk == -1L) {
                pk = OMSBrowser.sGetPrimaryKeys(dbh, "TABLE", "oms_sch_class", 1);
            }
            Field farray[] = {
                    new Field("oms_sch_class", "id", new Long(pk)),
                    new Field("oms_sch_class", "name", clsvo.getName()),
                    new Field("oms_sch_class", "type", clsvo.getType()),
                    new Field("oms_sch_class", "model_id", String.valueOf(clsvo.getModelId())),
                    new Field("oms_sch_class", "description_id", String.valueOf(clsvo.getDescId())),
                    new Field("oms_sch_class", "visible", new Integer(clsvo.getVisibility())),
                    new Field("oms_sch_class", "last_modified", Query.getTimestamp()),
                    new Field("oms_sch_class", "attachments", new Boolean(clsvo.isAttachmentEnabled()))
            };
            iq.setTarget(farray);
            rows = dbh.executeUpdate(iq);
        }
        // Exactly one row must change. An update that matches two rows with the same id also
        // throws.
        if (rows != 1)
            throw new SchemaUpdateException("No rows updated/inserted");
    }


    Property buildProperty(Object arg, int index) {
        // The argument must be a ResultSetMetaData; any other type throws ClassCastException.
        ResultSetMetaData rsmd = (ResultSetMetaData) arg;
        return new OMSDataProperty(rsmd, index);
    }
}
