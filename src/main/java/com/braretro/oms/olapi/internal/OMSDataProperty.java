package com.braretro.oms.olapi.internal;

import com.braretro.oms.olapi.SchemaUpdateException;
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

class OMSDataProperty extends DataProperty {

    boolean hasOMSMetadata;

    /**
     * @param rsmd
     * @param index
     */
    public OMSDataProperty(ResultSetMetaData rsmd, int index) {
        super(rsmd, index);
    }

    /**
     * @param name Property's Name.
     * @param title Property's title.
     * @param type  Property's type (according to java.sql.Types constants)
     *
     */
    public OMSDataProperty(String name, String title, int type, int size) {
        super(name, title, type, size);
    }

    public OMSDataProperty(PropertyVO pvo) {
        super(pvo);
    }

    /**
     * Build a PropertyVO, completed with the metadata stored in oms_sch_property.
     * @param dm
     * @param classId
     * @return
     */
    public PropertyVO buildPropertyVO(Model dm, long classId) {

        PropertyVO myProperty = super.buildPropertyVO(dm, classId);
        myProperty.setClassId(classId);

        //Construir el VO.
        ResultSet rset = null;
        try {
            try {

                SelectQuery q = new SelectQuery();

                q.setTarget( new Field[] { new Field("oms_sch_property", "*") } );

                Filter[][] filters = { { new Filter( new Field("oms_sch_property", "name", "'"+getName()+"'"), 1) ,
                                         new Filter( new Field("oms_sch_property", "class_id", String.valueOf(classId)), 1) } };
                q.setFilters(filters);

                rset = dbh.executeQuery(q);

                //Get metadata info from oms_sch_property table.
                hasOMSMetadata = false;
                if (rset != null && rset.next()) {
                    hasOMSMetadata = true;
                    myProperty.setHasOMSMetadata ( true );
                    // *** Fill the other metadata from oms_sch_property table.
                    myProperty.setId(rset.getLong("id"));
                    myProperty.setOrd(rset.getInt("ord"));
                    myProperty.setClassId(rset.getLong("class_id"));
                    //Get the property's order.
                    if (myProperty.getOrd() == -1) {
                        myProperty.setOrd(getIndex());
                    }
                    //Get the SQL Type.
                    myProperty.setSqlType(rset.getInt("sqltype"));
                    if (getType() != myProperty.getSqlType() ) {
                        logger.warn("!! SQL Type has changed: DB="+ getType() +"; OMS="+myProperty.getSqlType()+".Using DB type." );
                        myProperty.setSqlType(getType());
                    }

                    //Get others type
                    myProperty.setType1(rset.getInt("type1"));
                    myProperty.setType2(rset.getString("type2"));

                    //Get the description vo.
                    DescriptionVO descvo = null;
                    try {
                        long descId = rset.getLong("description_id");
                        if (descId != 0) {
                            descvo = ((OMSDataModel)dm).getDescriptionVO(descId);
                            myProperty.setDescId(descId);
                            if (descvo != null) {
                                myProperty.setLabel(descvo.getShortDesc());
                                myProperty.setComments(descvo.getComment());
                            } else {
                                myProperty.setLabel(myProperty.getName());
                            }
                        }
                    } catch (Exception ex) {
                        // nothing.
                    }
                    myProperty.setGeneratedAt(rset.getTimestamp("last_modified"));
                }
                rset.close();

                if (!hasOMSMetadata) {
                    myProperty.setClassId(-1); //indicador de propiedad de clase que no esta en OMS y mostrar solo en geisa.
                }

            } catch (Exception e) {
                //Continuamos
                e.printStackTrace();
                logger.error("Error obtaining field level metadata");
            }
        } finally {
            try {
                if (rset != null && (! rset.isClosed()) )
                    rset.close();
            } catch (Throwable t) {
            }
        }

        return myProperty;
    }


    public boolean save(PropertyVO pvo) throws DataModelException {
        logger.debug("--> " + pvo.getName());

        //Actualizamos nuestros datos con los de PVO.
        updateFromPropertyVO(pvo);

        //Realizar acciones a nivel de BD.
        //Actualizar / Insertar los valores en la tabla OMS_SCH_PROPERTY (los d ela tabla oms_dictionary no son necesarios)
        updateSchProperty(pvo);

        logger.debug("<--");

        return true;
    }

    /**
     * Update DB with PropertyVO values.
     * @param propvo
     */
    private void updateSchProperty(PropertyVO propvo) throws DataModelException {

        logger.debug("--> Updating OMS_SCH_PROPERTY for " + propvo.getName());
        int rows = 0;

        //*** 2.- Intentar realizar una sentencia de UPDATE
        if (propvo.getId() != 0) {
            //Realizar la sentencia UPDATE
            try {
                //Usar PK de la tabla en la WHERE
                UpdateQuery uq = new UpdateQuery();
                uq.setTarget(new Field[]{
                    new Field("oms_sch_property", "name", propvo.getName()),
                    new Field("oms_sch_property", "class_id", String.valueOf(propvo.getClassId())),
                    new Field("oms_sch_property", "ord", String.valueOf(propvo.getOrd())),
                    new Field("oms_sch_property", "sqltype", String.valueOf(propvo.getSqlType())),
                    new Field("oms_sch_property", "type1", String.valueOf(propvo.getType1())),
                    new Field("oms_sch_property", "type2", String.valueOf(propvo.getType2())),
                    new Field("oms_sch_property", "description_id", String.valueOf(propvo.getDescId())),
                    new Field("oms_sch_property", "last_modified", Query.getTimestamp())
                });

                uq.setFilter(new Field("oms_sch_property", "id", String.valueOf(propvo.getId())), 1);

                rows = dbh.executeUpdate(uq);

            } catch (Exception ex) {
                //Si la actualización falla, propagamos el error.
                DataModelException dme = new DataModelException("Exception updating property (" + propvo.toString() + ") in oms_sch_property");
                dme.initCause(ex);
                throw dme;
            }

        }

        if (rows == 0 && propvo.getClassId()>0) { //insertar non generated properties.
            //No se ha actualizado => insertar en la BD (no existe en OMS_SCH_PROPERTY).
            long pk = propvo.getId();
            if (pk == 0) {
                //obtener la primary key para insertar;
                try {
                    pk = OMSBrowser.sGetPrimaryKeys(dbh, "TABLE", "oms_sch_property", 1);
                    propvo.setId(pk);
                } catch (SQLException e) {
                    DataModelException dme = new DataModelException("Exception obtaining primary key for oms_sch_property");
                    dme.initCause(e);
                    throw dme;
                }
            }

            //******************************************
            //OJO! ! ! PUEDE INSERTAR UNA PROPIEDAD NUEVA QUE VENGA DESCONOCIDA SIN SER PARTE DE LA CLASE Y LUEGO
            //NO SE PUEDA BORRAR ASOCIADA A LAS OTRAS PROPIEDADES DE LA CLASE!
            //******************************************

            logger.info("Adding property metadata for " + propvo);

            InsertQuery iq = new InsertQuery();

            Field[] farray = {
                    new Field("oms_sch_property", "id", Long.valueOf(pk)),
                    new Field("oms_sch_property", "name", propvo.getName()),
                    new Field("oms_sch_property", "class_id", String.valueOf(propvo.getClassId())),
                    new Field("oms_sch_property", "ord", String.valueOf(propvo.getOrd())),
                    new Field("oms_sch_property", "sqltype", String.valueOf(propvo.getSqlType())),
                    new Field("oms_sch_property", "type1", String.valueOf(propvo.getType1())),
                    new Field("oms_sch_property", "type2", String.valueOf(propvo.getType2())),
                    new Field("oms_sch_property", "description_id", String.valueOf(propvo.getDescId())),
                    new Field("oms_sch_property", "last_modified", Query.getTimestamp())
            };
            iq.setTarget(farray);
            try {
                rows = dbh.executeUpdate(iq);
            } catch (SQLException e) {
                DataModelException dme = new DataModelException("Exception inserting property (" + propvo.toString() + ") into " + "oms_sch_property");
                dme.initCause(e);
                throw dme;
            }

            if (rows != 1) {
                throw new SchemaUpdateException("No rows updated/inserted");
            }

        } else {
            logger.warn("Skipping updating property (" + propvo.toString() + "), class hasn't metadata." );
        }

        logger.debug("<-- ");

    }

    public boolean isHasOMSMetadata() {
        return hasOMSMetadata;
    }

    public void setHasOMSMetadata(boolean hasOMSMetadata) {
        this.hasOMSMetadata = hasOMSMetadata;
    }
}
