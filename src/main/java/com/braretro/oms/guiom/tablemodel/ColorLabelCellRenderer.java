/*
 * Shows a cell's text on red when its row's instance is dirty and on white otherwise. The view row
 * is mapped to a model row so that sorting keeps each color with its row.
 */
package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.olapi.beans.Instance;

/* Change color if clod/db colum are different
 */
public class ColorLabelCellRenderer 
	extends javax.swing.JLabel 
	implements javax.swing.table.TableCellRenderer { 

	public ColorLabelCellRenderer() { 
		setOpaque(true); //background color for row
	} 

	public java.awt.Component getTableCellRendererComponent( 
			javax.swing.JTable tbl, 
			Object value, 
			boolean isSelected, 
			boolean hasFocus, 
			int row, 
			int col) { 
		try{
			if (value!=null){ 
				setText(value.toString());
			} else {
				setText("");
			}
			// This works only inside an InstanceSetTable; any failure is printed, and the label
			// keeps its previous color.
			Instance inst=((InstanceSetTable)tbl).getInstanceByModelRow(tbl.convertRowIndexToModel(row));
			if (inst.isDirty()){
				System.out.println("dirty row:"+row+inst);
				setBackground(java.awt.Color.RED); 
			} else { 
				setBackground(java.awt.Color.WHITE); 
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
		return this;
	} 

}
