/*
 * Extends the default Swing table model with an editable flag, an optional filter row kept at row
 * 0, and a one-time deep snapshot of rows and headers that restoreData can reload. Filter mode
 * changes both the row data and the cell-editing rule. The model listens to its own events only to
 * print them.
 */
package com.braretro.oms.guiom.tablemodel;

import java.util.Vector;

/* @todo retirer bckData, remplacer par events */
public class BaseTableModel extends javax.swing.table.DefaultTableModel
	implements javax.swing.event.TableModelListener {

    /** Is this table editable. */
    private boolean editable = false;
    /** Filter feature. */
    private boolean filtered = false;
    /** Log4J logger. */
    org.apache.log4j.Logger logger;
    /** Back up data. */
    private Vector bckData;
    /** Back up table headers. */
    private Vector bckColumnIdentifiers;

    /** Create table model. */
    public BaseTableModel(Object[][] data, Object[] colnames){
	super(data, colnames);
	logger=org.apache.log4j.Logger.getLogger(getClass());
	addTableModelListener(this);
    }

    /** Construct table model. */
    public BaseTableModel(){
    }

    public boolean isEditable(){
	return editable;
    }

    public void setEditable(boolean editable){
	this.editable=editable;
    }

    /** Filter feature.*/
    public boolean isFiltered(){
	return filtered;
    }

    public void setFiltered(boolean filtered){
	// Returning when nothing changes keeps repeated calls from inserting or removing more than one
	// filter row.
	if(filtered==this.filtered)
	    return;
	this.filtered=filtered;
	if(filtered){
	    insertRow(0,(Vector)null);
	} else {
	    removeRow(0);
	}
    }

    /** Detect if a cell is editable? */
    public boolean isCellEditable(int i,int j){
	// With filtering on, row 0 is always editable; for example, with editable false, cell (0,2)
	// gives true and cell (3,2) gives false.
	if(filtered){
	    if(!editable && i!=0)
		return false;
	    return true;
	}
	return editable;
    }

    public void saveData(){
	// Only the first snapshot is kept, since nothing here clears bckData.
	if(bckData!=null)
	    return;
	bckColumnIdentifiers=copyOf(columnIdentifiers);
	bckData=copyOf(dataVector);
    }

    public void restoreData(){
	// Copying again keeps the backup intact for a later restore.
	setDataVector(copyOf(bckData),copyOf(bckColumnIdentifiers));
    }

    /** Copy a vector, copying nested row vectors as well. */
    private static Vector copyOf(Vector v){
	if(v==null)
	    return null;
	Vector copy=new Vector(v.size());
	for(int r=0;r<v.size();r++){
	    Object o=v.get(r);
	    // Row vectors are copied too, so later cell edits do not reach the backup.
	    copy.add(o instanceof Vector ? copyOf((Vector)o) : o);
	}
	return copy;
    }

    public void tableChanged(javax.swing.event.TableModelEvent e){
	System.out.println("BaseTableModel.tableChanged:"+e);
        switch(e.getType()){
          case javax.swing.event.TableModelEvent.INSERT:System.out.println("INSERT");break;
          case javax.swing.event.TableModelEvent.DELETE:System.out.println("DELETE");break;
          case javax.swing.event.TableModelEvent.UPDATE:System.out.println("UPDATE");break;
	}
    }
}
