/*
 * Renders the cells of instance tables. Values that are already components or icons are returned
 * unchanged. For other cells, it asks ComponentMapper for a component that fits the row's Instance
 * and property, and falls back to the default label renderer if that fails. It then colours the
 * component for selection or dirty state and writes the value's text into labels and text fields.
 */
package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.ComponentMapper;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class ValueCellRenderer extends DefaultTableCellRenderer implements
		TableCellRenderer {
	
	/**
	 * Fetched from the browser on the first mapped row and reused for every later row, whatever
	 * that row's class name; it is never reset.
	 */
	ClassVO classVO;
	JLabel label;
	Logger logger = Logger.getLogger(this.getClass());
	
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// These values skip the instance lookup, mapping and colouring below entirely.
		if (value instanceof Component) return (Component) value;
		if (value instanceof Icon) return new JLabel((Icon) value);
		
		// Only an InstanceSetTable can map a view row to an Instance; other tables, and rows
		// without an instance, get plain default rendering.
		if (!(table instanceof InstanceSetTable)) return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		InstanceSetTable itable = (InstanceSetTable) table;
		Instance instance = itable.getInstanceByViewRow(row);
		if (instance==null) return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		Component component = null;
		
		
		try {
			if (classVO==null) 
				classVO = CLGuiom.getStaticBrowser().getClass(instance.getClassname());
			// The column adjustment below turns a view column into a property index: with 5
			// columns and 3 properties, view column 2 becomes index 0.
			ComponentMapper mapper = new ComponentMapper();
			// Extra leading columns in the table shift the property index
			if (table.getColumnModel().getColumnCount()>instance.getPropertyCount())
				column -= table.getColumnCount()-instance.getPropertyCount();
			component = mapper.getTableCellComponent(classVO, instance,column);
		} catch (Exception e) {e.printStackTrace();}
		
		// A failed class lookup or mapping leaves component null, so the cell still renders as a
		// default label.
		if (component==null) component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		try {
			// Selection colours take precedence over the red dirty highlight; unmodified rows get
			// the table's normal colours.
			if (isSelected) {
				component.setBackground(table.getSelectionBackground());
				component.setForeground(table.getSelectionForeground());
			} else if (instance.isDirty()) {
				System.out.println("dirty row:"+row+instance);
				component.setBackground(new Color(255,128,128) );
				component.setForeground(table.getForeground());
			} else {
				component.setBackground(table.getBackground());
				component.setForeground(table.getForeground());
			}
		} catch (Exception e) {e.printStackTrace();}
			
		// Everything is forced to a string
		String lvalue = "";
		if (value!=null) lvalue = value.toString();
		// A null value shows as empty text; combo boxes and check boxes keep their own content and
		// are only made opaque so the background set above is painted.
		if (component instanceof JLabel) {
			((JLabel)component).setOpaque (true);
			((JLabel)component).setText(lvalue);
		}
		if (component instanceof JTextField) {
			((JTextField)component).setOpaque (true);
			((JTextField)component).setText(lvalue);
		}
		if (component instanceof JComboBox) {
			((JComboBox)component).setOpaque (true);
		}
		
		if (component instanceof JCheckBox) {
			((JCheckBox)component).setOpaque (true);
		}
		
		return component;
	}
}
