package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.olapi.beans.XMLBean;

/**
	Table model built from the getters of XML beans
*/
public class OMSXMLBeanTableModel extends javax.swing.table.DefaultTableModel
{
    XMLBean[] beans;
    Class beanClass;
    java.lang.reflect.Method[] methods;

    /** Construct optimized for XML-based DataObjects like metadata.
     *  @param beans Array of java-based XML beans */
    public OMSXMLBeanTableModel(XMLBean[] beans){
	this.beans=beans;
        java.util.Vector data=new java.util.Vector(beans.length);
        java.util.Vector row=null;
        java.util.Vector columnNames=null;
        columnNames=new java.util.Vector();
        // Columns follow getMethods order on the first bean, and getClass also yields a Class
        // column. A getter that throws adds no cell to that row.
        for(int y=0;y<beans.length;y++){
		beanClass=beans[y].getClass();
		methods=beanClass.getMethods();
		row= new java.util.Vector();
		for(int x=0;x<methods.length;x++){
			try{
				if(!methods[x].getName().startsWith("get"))
					continue;
				Object value= methods[x].invoke(beans[y],null);
					row.add(value);
			}catch(Exception e){
				continue;
			}
			if(y==0){
				columnNames.add(methods[x].getName().substring(3));
			}
		}
		data.add(row);
        }
        setDataVector(data,columnNames);
    }

    /** Construct Table model 
     */
    public OMSXMLBeanTableModel(Object[][] data, String[] colnames){
        super(data,colnames);
    }

    /** Allow edit */
    public boolean isCellEditable(int row, int col){
        // Column 0 is read-only.
        if(col<1)
            return false;
        return true;
    }

    /** Update value */
    public void setValueAt(Object value, int row, int col){
        try{
		// The setter is found by column name and the value's runtime class; for example, column
		// Name with a String looks for setName(String). A null value fails and is printed.
		java.lang.reflect.Method setter=beanClass.getMethod("set"+(String)columnIdentifiers.elementAt(col),new Class[]{value.getClass()});
		setter.invoke(beans[row],new Object[]{value});
        }catch(Exception e){
    		e.printStackTrace();
        }
        fireTableCellUpdated(row, col);
    }
}
