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
		// The setter is found by column name, so one that takes a primitive or gets a null is
		// found too; for example, column Name looks for setName. The cell changes only once the
		// setter has run, and a failure is printed. A model built from arrays has no beans.
		if(beans!=null){
			java.lang.reflect.Method setter=null;
			for(java.lang.reflect.Method m:beanClass.getMethods())
				if(m.getName().equals("set"+columnIdentifiers.elementAt(col)) && m.getParameterTypes().length==1)
					setter=m;
			setter.invoke(beans[row],new Object[]{value});
		}
		super.setValueAt(value,row,col);
        }catch(Exception e){
    		e.printStackTrace();
        }
    }
}
