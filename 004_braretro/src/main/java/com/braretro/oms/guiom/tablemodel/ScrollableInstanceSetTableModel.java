/*
 * Shows an instance set as a Swing table by reading it as a cursor instead of copying rows. The
 * row count comes from moving to the last row, and each cell read moves to that row first. The
 * model holds at most one set; taking a new one, or closing, releases the old one and fires a
 * structure change so attached tables rebuild.
 */
package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.syslog.Log;

/** Table model based on Instances
 */
class ScrollableInstanceSetTableModel extends javax.swing.table.AbstractTableModel 
	implements CloseableTableModel {

    Log logger;

    private InstanceSet instanceSet;

    private int rowCount;

    private String [] colNames;

    public ScrollableInstanceSetTableModel( InstanceSet iSet ){
        logger= new Log( this, 10 );
        if (iSet != null) {
            updateInstanceSet(iSet);
        } else {
            // A null set starts the model empty, with zero rows and columns.
            close();
        }
    }
    
    protected ScrollableInstanceSetTableModel() {

    }

    /**
     * A set already held is closed first; the model then takes the new one.
     */
    public void updateInstanceSet (InstanceSet instanceSet) {
        if (this.instanceSet != null) {
            close();
        }
        this.instanceSet = instanceSet;
        colNames = instanceSet.getNames() ;
        // After last() the current row number is the row count, so a set of 25 rows gives 25; if
        // last() fails, the set counts as empty.
        if ( instanceSet.last() ) {
            rowCount = instanceSet.getRow();
        } else {
            rowCount = 0;
        }
        fireTableStructureChanged();
    }
    
    public void close() {
        if (instanceSet != null) {
            instanceSet.close();
        }
        instanceSet = null;
        colNames = null;
        rowCount = 0;
        fireTableStructureChanged();
    }
    
    public int getRowCount(){
        if (instanceSet == null) {
            return 0;
        }
        // The count is recomputed on each call by moving to the last row again; a row number of -1
        // counts as empty.
        if (instanceSet.last()) {
            rowCount = instanceSet.getRow();
            if (rowCount == -1) {
                rowCount = 0;
            }
        } else {
            rowCount = 0;
        }
        return rowCount;
    }

    public int getColumnCount(){
        if (instanceSet == null) {
            return 0;
        }
        return colNames.length;
    }

    public String getColumnName( int column ){
        if (instanceSet != null) {
            return colNames[ column ];
        } else {
            return null;
        }
    }
    
    public Object getValueAt( int row, int column ){
        if (instanceSet != null) {
            // The set is 1-based while the table is 0-based, so cell (0,0) reads row 1, value 1.
            // This call also moves the set's cursor.
            instanceSet.absolute( row + 1 );
            return instanceSet.getValue( column + 1 );
        } else {
            return null;
        }
    }
    
    public Class getColumnClass( int column ) {
        // hack to return the true Class of a column. No way to get it abstractly.
        if (colNames != null && colNames.length > column) {
            try {
                // A class that cannot be loaded falls back to Object; a blank class name is read
                // as Object too.
                return getClass().getClassLoader().loadClass( getColumnClassName( column ) );
            } catch (Exception e) {
                return Object.class;
            }
        } else {
            return Object.class;
        }
    }

    public String getColumnClassName( int column ) {
        String ret = instanceSet.getValueClassName( column );
        if ( ret == null || "".equals( ret ) ) {
            ret = Object.class.getName();
        }
        return ret;
    }
    
    /** Strips a leading "class " prefix from a class name. */
    private String mckoiDBFixClassName( String classname ) {
        if ( classname.startsWith( "class " ) ) {
            return classname.substring( 6 ).trim();
        }
        return classname;
    }
}
