package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.guiom.exceptions.GuiException;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.util.Arrays;

public class InstanceSetTableModel extends BaseTableModel {

    private String classvo;
    /** Results object from which the table model is generated. */
    private InstanceSet is;
    /** Whether a left-margin icon column is added. */
    private final boolean enableLeftMarginColumn;

    public InstanceSetTableModel(InstanceSet is) throws GuiException{
	this(is,true);
    }

    /** Create instance model from InstanceSet.
     *  @param is instance set used to generate model.
     */
    public InstanceSetTableModel(InstanceSet is, boolean enableLeftMarginColumn) throws GuiException{
	// Both helpers run before super, which is why they are static. With the margin, headers shift
	// by one; for example, {id,name} becomes {"",id,name}.
	super(addFirstColumn(is,enableLeftMarginColumn),addFirstColumnHeader(is.getNames(),enableLeftMarginColumn));
	this.enableLeftMarginColumn= enableLeftMarginColumn;
	classvo=is.getClassname();
	this.is=is;
            // An edit of a data cell writes the data rows back into the instance set, without
            // the icon column when the margin is enabled. The filter row stays out of the set.
            addTableModelListener(
                new javax.swing.event.TableModelListener(){
                    public void tableChanged(javax.swing.event.TableModelEvent e){
                        if(e.getType()==javax.swing.event.TableModelEvent.UPDATE && e.getFirstRow()>=(isFiltered()?1:0))
                            setISValues();
                    }
                }
            );
    }

    /**
     * Add column header.
     */
    private static String[] addFirstColumnHeader(String[] values, boolean enableLeftMarginColumn) throws GuiException{
	// Empty or missing names are rejected even when no margin column is added.
	if(values==null || values.length==0)
	    throw new GuiException("No column names!");
	if(!enableLeftMarginColumn)
	    return values;
	String[] newvalues=new String[values.length+1];
	for(int i=0;i<values.length;i++){
	    newvalues[i+1]=values[i];
	}
	newvalues[0]="";
	return newvalues;
    }

    /** Add to column  at the beginning the icon */
    private static Object[][] addFirstColumn(InstanceSet is, boolean enableLeftMarginColumn){
	Object[][] values=is.getValues();
	// Null or empty data is returned as it is. A row with no values gets a single null cell.
	if(values==null || values.length==0 || !enableLeftMarginColumn)
	    return values;
	Object[][] newvalues=new Object[values.length][];
	for (int i=0;i<values.length;i++){
	    if(values[i]== null||values[i].length==0){
		newvalues[i]=new Object[1];
		newvalues[i][0]=null;
	    } else {
		newvalues[i]=new Object[values[i].length+1];
		System.arraycopy(values[i],0,newvalues[i],1,values[i].length);
		// Row i takes its icon from instance i, so values and instances must share one order.
		newvalues[i][0]=is.getInstance(i).getIcon();
	    }
	}
	return newvalues;
    }

    /** Remove the column with icon
     * @param values
     * @return values
     */
    private Object[][] removeLeftMarginColumn(Object[][] values){
	if(values==null || values.length==0 || !enableLeftMarginColumn)
	    return values;
	Object[][] newvalues=new Object[values.length][];
	for (int i=0;i<values.length;i++){
	    newvalues[i]=removeLeftMarginColumn1Row(values[i]);
	}
	return newvalues;
    }

    /** Remove the column with icon
     * @param values
     * @return values
     */
    private Object[] removeLeftMarginColumn1Row(Object[] values){
	// A row holding only the icon cell, or nothing, gives null rather than an empty array.
	if(values==null || values.length<=1)
	    return null;
	Object[] newvalues=new Object[values.length-1];
	System.arraycopy(values,1,newvalues,0,newvalues.length);
	return newvalues;
    }

    /** Get array results. */
    public Object[][] getData(){
	java.util.Vector rows=getDataVector();
	if(rows==null)
	    return null;
	// An empty model yields null. Rows that are not Vectors leave null entries.
	if(rows.size()>0){
	    Object[][] aa=new Object[rows.size()][];
	    for(int i=0;i<rows.size();i++){
		if(rows.elementAt(i)!=null && rows.elementAt(i) instanceof java.util.Vector){
		    aa[i]=Arrays.vec2arr((java.util.Vector)rows.elementAt(i));
		}
	    }
	    return aa;
	}
	return null;
    }

    /** Save values. */
    public void setISValues(){
	Object[][] data=getData();
	// The filter row is no instance.
	if(data!=null && isFiltered())
	    data=java.util.Arrays.copyOfRange(data,1,data.length);
	is.setValues(removeLeftMarginColumn(data));
    }

    /** Get column class. */
    public Class getColumnClass(int idx){
	// Column 0 is the icon column; every other index is shifted down by one to reach the instance
	// set's class.
	if(enableLeftMarginColumn){
	    if (idx<1)
		return Object.class;
	    idx--;
	}
	return (is.getValueClass(idx)==null)? Object.class: is.getValueClass(idx);
    }

    /** Get Instance object from row. */
    public Instance getInstance(int row){
	// Each call builds a new DataInstance from a copy of the row, with the icon cell removed. An
	// empty row gives null.
	DataInstance di= new DataInstance();
	is.copyMetadataTo(di);
	java.util.Vector data=getDataVector();
	java.util.Vector elmt=(java.util.Vector)data.elementAt(row);
	Object[] values= new Object[elmt.size()];
	elmt.copyInto(values);
	if(values==null || values.length==0)
	    return null;
	if(enableLeftMarginColumn)
	    values=removeLeftMarginColumn1Row(values);
	di.setValues(values);
	return di;
    }

    public InstanceSet getInstanceSet(){
	return is;
    }

    /** Get Instance primary key. */
    public Object getPK(int i){
	// The key is the first data column: column 1 with the margin, otherwise column 0.
	if(enableLeftMarginColumn){
	    return getValueAt(i,1);
	}
	return getValueAt(i,0);
    }
    /** Get selected instance. */
    public Instance[] getInstanceSelected(int[] modelSelectedRows){
	Instance[] ii=new Instance[modelSelectedRows.length];
	for(int i=0;i<modelSelectedRows.length;i++){
	    ii[i]=getInstance(modelSelectedRows[i]);
	}
	return ii;
    }
}
