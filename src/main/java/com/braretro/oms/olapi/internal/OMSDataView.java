package com.braretro.oms.olapi.internal;

import com.braretro.oms.dbh.DBHandler;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.JoinVO;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.SelectQuery;

import java.sql.ResultSet;
import java.util.Vector;

/**
 * Clase de acceso al diccionario de datos almacenado sobre una BD, para vistas con sus joins.
 */
class OMSDataView extends OMSDataClass {

    JoinVO[] joins; //specific for this kind of class.

    /**
     * Creamos una clase de meta-informacion aplicando los filtros correspondientes
     * @param dbhandler DBConnectionHandler para acceder a la base de datos
     * @param dmTarget  OMSDataModel al que pertenece la clase.
     * @param className Nombre de la vista a instanciar en memoria.
     */
    OMSDataView(DBHandler dbhandler, OMSDataModel dmTarget,  String className ) {
        super(dbhandler, dmTarget, className);
    }


    public ClassVO buildClassVO( ) throws DataModelException {

        ClassVO cvo = super.buildClassVO( );
        
        return cvo;
    }

    private void refreshJoins( ) throws Exception {

          SelectQuery q = new SelectQuery();

          q.setTarget(new Field[]{new Field("oms_sch_view_joins", "*")});

          Filter[][] filters = { { new Filter( new Field("oms_sch_view_joins", "view_id", Long.valueOf(getId())), 1) } };
          q.setFilters(filters);

          ResultSet rset = dbh.executeQuery(q);

          if (rset!=null) {

      	        Vector<JoinVO> vJoins = new Vector<JoinVO>();
	            try {
	            while (rset.next()) {

       	            JoinVO jvo = new JoinVO();
      	            jvo.setId(rset.getLong(1));
      	            jvo.setRelId(getId());
                    jvo.setColumn1(rset.getInt(3));
                    jvo.setColumn2(rset.getInt(4));

                    vJoins.add(jvo);
	            }
	            } finally {
	                rset.close();
	            }

      	        JoinVO[] newJoins = new JoinVO[vJoins.size()];
      	        vJoins.toArray(newJoins);

                setJoins(newJoins);
          }

    }

    public boolean refresh( ) {

        try {
            super.refresh( );

            refreshJoins();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public JoinVO[] getJoins() {
        return joins;
    }

    public void setJoins(JoinVO[] joins) {
        this.joins = joins;
    }
}
