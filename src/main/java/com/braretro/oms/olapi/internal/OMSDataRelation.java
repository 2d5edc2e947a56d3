/*
 * Reads relation definitions from the oms_sch_relation table, and writes or deletes rows there. An
 * instance holds the raw column values of one named relation, which refresh loads when the
 * instance is constructed. The static buildRelationVOs turns each row into a RelationVO plus its
 * inverse, resolving descriptions and classes through the given OMSDataModel. It deletes, through
 * deleteRelation, rows whose source or destination class cannot be found. insertRelation writes
 * one new row under a freshly obtained id.
 */
package com.braretro.oms.olapi.internal;

import com.braretro.oms.dbh.DBHandler;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DescriptionVO;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.sql.DeleteQuery;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.InsertQuery;
import com.braretro.oms.sql.SelectQuery;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A relation between two classes
 */
class OMSDataRelation {

  DBHandler dbh;
  OMSDataModel dm;
  String relationName;
  /**
   * Column values of the matching oms_sch_relation row in table column order, so index 0 holds
   * JDBC column 1; stays null until refresh finds a row with this name.
   */
  Object [] data;
  Logger logger;

  public OMSDataRelation(DBHandler dbh, OMSDataModel dm, String relationName) {
    this.dbh=dbh;
    this.dm =dm;
    this.relationName=relationName;
    logger = Logger.getLogger(this.getClass());

    // The constructor ignores the result of refresh, so a relation that is not found leaves data
    // null without any error.
    refresh();

  }

  /**
   * Scans all rows of oms_sch_relation and copies the first one whose name equals relationName
   * into data, returning true; returns false when no row matches or a query or read fails, and
   * when no row matches data keeps its previous contents.
   */
  public boolean refresh() {
    ResultSet rs = null;
    try {
      SelectQuery q = new SelectQuery(new Field[]{new Field("oms_sch_relation", "*")});
      rs = dbh.executeQuery(q);
      ResultSetMetaData rsmd = rs.getMetaData();
      int columns = rsmd.getColumnCount();
      try {
        while(rs.next()) {
          // A null relationName matches no row, so refresh then always returns false.
          if(relationName == null || !relationName.equals(rs.getString("name"))) {
            continue;
          }
          this.data = new Object[columns];
          // JDBC columns are numbered from 1
          for(int i=0; i<rsmd.getColumnCount(); i++) {
            data[i] = rs.getObject(i + 1);
          }
          // Returning here stops at the first match, so later rows with the same name are ignored;
          // the finally block still closes the result set.
          return true;
        }
      } catch(SQLException e ) {
        e.printStackTrace();
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Catches failures from executeQuery and getMetaData as well; the message names the
      // constructor even when refresh is called later.
      logger.error("OMSDataRelation: Exception in constructor");
      return false;
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
      } catch (SQLException sqle) {
      }
    }
    return false;
  }

  public boolean save() {
    // Nothing is written; callers always get false.
    return false;
  }

  /**
   * Returns each kept relation row as a RelationVO followed directly by its inverse, so the array
   * has two entries per kept row; for example, three rows of which one has an unknown source class
   * give four entries. The result is never null, since an empty table gives an empty array, and a
   * SQLException from the query or from reading rows propagates after the result set is closed.
   */
  static RelationVO[] buildRelationVOs(OMSDataModel dm) throws SQLException {
    DBHandler dbh = dm.dbh;
    Logger logger = Logger.getLogger(OMSDataRelation.class);
    Vector<RelationVO> vRels = new Vector<RelationVO>(); //Vector de RelationVO

    // Retrieve relation Information from Database
    SelectQuery q = new SelectQuery(new Field[]{new Field("oms_sch_relation", "*")});
    ResultSet rs = dbh.executeQuery(q);
    try {

    RelationVO l  = null;
    while(rs.next()){
        try{
                if (rs!=null) {
                        // Create RelationVO
                        try{
                                l= new RelationVO();

                                // Description ids are read with getInt and widened to long; 0
                                // means no description, and a lookup that returns nothing or
                                // throws is only logged, leaving label, description id and
                                // comments unset while the relation is still kept.
                                long descId=rs.getInt("description_id");

                                if(descId!=0) {
                                  try {
                                    DescriptionVO descvo = dm.getDescriptionVO(descId);
                                    if (descvo!=null) {
                                      l.setLabel(descvo.getShortDesc());
                                      l.setDescId(descvo.getDescId());
                                      l.setComments(descvo.getComment());
                                    } else {
                                      logger.error("Description not found for id:"+descId);
                                    }
                                  } catch (Exception e) {
                                    logger.error("Description not found for id:"+descId);

                                  }
                                }

                                long invDescId=rs.getInt("inv_description_id");

                                if(invDescId!=0) {
                                  try {
                                    DescriptionVO descvo = dm.getDescriptionVO(invDescId);
                                    if (descvo!=null) {
                                      l.setInvLabel(descvo.getShortDesc());
                                      l.setInvDescId(descvo.getDescId());
                                      l.setInvComments(descvo.getComment());
                                    } else {
                                      logger.error("Description not found for id:"+invDescId);
                                    }
                                  } catch (Exception e) {
                                    logger.error("Description not found for id:"+invDescId);

                                  }
                                }

                                // Both id and relId come from the id column, so deleteRelation
                                // below deletes this row by id unless that id is 0.
                                l.setId(rs.getLong("id"));
                                l.setRelId(rs.getInt("id"));
                                l.setInvName(rs.getString("inv_name"));
                                l.setRelType(rs.getInt("rel_type"));
                                l.setName(rs.getString("name"));
                                l.setFlags(rs.getString("flags"));


                                l.setSrcClassId(rs.getLong("src_class_id"));
                                ClassVO srcClass= dm.getClassVOById(l.getSrcClassId());
                                if(srcClass!=null) {
                                  l.setSrcClassName(srcClass.getName());
                                } else {
                                  logger.error("Source Class Not Found for Relation:"+l);
                                  // The row is removed from the database, not only skipped; if the
                                  // delete throws, the handler below prints it and the loop moves
                                  // on to the next row.
                                  deleteRelation(dbh,l);
                                  continue;
                                }

                                l.setSrcField(rs.getString("src_field"));

                                l.setDestClassId(rs.getLong("dest_class_id"));
                                // The destination class is checked only after the source class, so
                                // a row missing both is deleted once, on the source check.
                                ClassVO destClass= dm.getClassVOById(l.getDestClassId());
                                if(destClass!=null) {
                                  l.setDestClassName(destClass.getName());
                                } else {
                                  logger.error("Destination Class Not Found for Relation:"+l);
                                  deleteRelation(dbh,l);
                                  continue;
                                }

                                l.setDestField(rs.getString("dest_field"));

                                l.setM2mTable(rs.getString("m2m_table"));

                                l.setM2mSrcField(rs.getString("m2m_src_field"));
                                l.setM2mDestField(rs.getString("m2m_dest_field"));

                                l.setM2mSrcRoleField(rs.getString("m2m_src_role_field"));
                                l.setM2mDstRoleField(rs.getString("m2m_dest_role_field"));

                                // The relation and its inverse are added in two steps, so an
                                // exception from getInverse leaves the relation in the list
                                // without its inverse.
                                vRels.add(l);
                                // Create and add inverse relation
                                vRels.add(l.getInverse());
                        }catch(Exception e){
                                e.printStackTrace();
                                // A failure while building one row prints the partly filled
                                // relation and moves to the next row; rows already added stay in
                                // the result.
                                System.err.println("Error processing relation "+l);
                        }
                }
        } catch (Exception e) {
          System.out.println("Error processing "+l);
          e.printStackTrace();
        }
    }
    } finally {
      if (rs != null) {
        rs.close();
      }
    }

    if(vRels!=null){
            RelationVO[] relvos= new RelationVO[vRels.size()];
            vRels.toArray(relvos);
            return relvos;
    }
    return null;
  }

  /**
  * Delete Relation
  * @param relvo the relation to delete
  */
  public static void deleteRelation(DBHandler dbh, RelationVO relvo) throws SQLException {
    DeleteQuery dq;
    // With no id set (0), every row with the relation's name is deleted; otherwise only the row
    // with that id.
    if(relvo.getId()==0) {
      dq = new DeleteQuery ( new Field("oms_sch_relation", "name", relvo.getName()));
    } else {
      dq = new DeleteQuery( new Field("oms_sch_relation", "id", Long.valueOf(relvo.getId())) );
    }
    dbh.executeUpdate(dq);
  }

  /**
  * Insert Relation
  * @param relvo the relation to insert
  */
  public static void insertRelation(DBHandler dbh, RelationVO relvo) throws SQLException {
  // The new row's id comes from this call rather than from relvo.getId(), and relvo itself is not
  // updated with it.
  long pk = OMSBrowser.sGetPrimaryKeys(dbh , "TABLE" , "oms_sch_relation", 1);

    // One row holds both directions, and buildRelationVOs derives the inverse from it with
    // getInverse, so only this relation is written.
    Field [] target =  new Field[] {
      new Field("oms_sch_relation" , "id" , Long.valueOf(pk) ),
      new Field("oms_sch_relation" , "name", relvo.getName() ),
      new Field("oms_sch_relation" , "inv_name", relvo.getInvName() ),
      new Field("oms_sch_relation" , "rel_type", Integer.valueOf(relvo.getRelType()) ),

      new Field("oms_sch_relation" , "description_id", Long.valueOf(relvo.getDescId()) ),
      new Field("oms_sch_relation" , "inv_description_id", Long.valueOf(relvo.getInvDescId()) ),

      new Field("oms_sch_relation" , "src_class_id", Long.valueOf(relvo.getSrcClassId()) ),
      new Field("oms_sch_relation" , "src_field", relvo.getSrcField()),
      new Field("oms_sch_relation" , "dest_class_id", Long.valueOf(relvo.getDestClassId()) ),
      new Field("oms_sch_relation" , "dest_field", relvo.getDestField() ),
      new Field("oms_sch_relation" , "m2m_table", relvo.getM2mTable() ),
      new Field("oms_sch_relation" , "m2m_src_field", relvo.getM2mSrcField() ),
      new Field("oms_sch_relation" , "m2m_dest_field", relvo.getM2mDestField() ),
      new Field("oms_sch_relation" , "m2m_src_role_field", relvo.getM2mSrcRoleField() ),
      new Field("oms_sch_relation" , "m2m_dest_role_field", relvo.getM2mDstRoleField() ) ,
      new Field("oms_sch_relation" , "flags", relvo.getFlags() ) };

    try {
      InsertQuery iq = new InsertQuery( target );
      dbh.executeUpdate(iq);
    } catch (Exception e) {
      System.out.println("... inserting into oms_sch_relation ...");
      e.printStackTrace();
      // SQLExceptions are rethrown unchanged; any other failure is wrapped in a SQLException that
      // keeps it as the cause, so callers handle a single exception type.
      if (e instanceof SQLException) {
        throw (SQLException) e;
      }
      throw new SQLException(e.getMessage(), e);
    }
  }  

}
