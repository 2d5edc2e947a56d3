/*
 * Renders cells of an instance-backed table by asking a component mapper for a per-property
 * component, then colouring it by selection and dirty state. Components and icons are shown
 * directly. Other tables, and rows without an instance, use the default renderer. The class
 * description is looked up from the first rendered row and cached for all later cells.
 */
package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.comp.ComponentMapper;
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

public class ValueCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
	/**
	 * Set on first use and never reset, so every later row is mapped against the class of the
	 * first instance rendered.
	 */
	ClassVO cvo;

	JLabel label;
	
	Logger logger = Logger.getLogger(this.getClass());

	public Component getTableCellRendererComponent(JTable tbl,
			Object value, boolean isSelected, boolean hasFocus, int row, 
			int column) {
		if (value instanceof Component ) {
			return (Component)value;
		} else if (value instanceof Icon) {
			return new JLabel((Icon)value);
		} else if (!(tbl instanceof InstanceSetTable)) {
			return super.getTableCellRendererComponent(tbl, value, isSelected,
					hasFocus, row, column);
		}

		Instance inst = ((InstanceSetTable)tbl).getInstanceByViewRow(row);
		if (inst == null) {
			return super.getTableCellRendererComponent(tbl, value, isSelected,
					hasFocus, row, column);
		}

		Component comp = null;
		try {
			if (cvo == null) {
				cvo = CLGuiom.getStaticBrowser().getClass(inst.getClassname());
			}
			ComponentMapper cm = new ComponentMapper();
			// Example: with 5 columns and an instance of 4 properties, model column 3 becomes 3 -
			// (5 - 4) = 2, skipping the leading row-number column.
			column = tbl.convertColumnIndexToModel(column);
			// this must compare columns but not rows
			int h = tbl.getColumnModel().getColumnCount();
			// now take into account that first column is the row number
			if (h > inst.getPropertyCount()) {
				column = column - (tbl.getColumnCount() - inst.getPropertyCount());
			}
			
			// If the mapper returns null or throws, comp stays null and the default renderer below
			// is used instead.
			comp = cm.getTableCellComponent(cvo, inst, column);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (comp == null) {
			comp = super.getTableCellRendererComponent(tbl, value, isSelected,
					hasFocus, row, column);
		}
		
		try {
			if (isSelected) {
				comp.setBackground(tbl.getSelectionBackground());
				comp.setForeground(tbl.getSelectionForeground());
			} else {
				
				// Unselected rows whose instance is dirty get a light red background, so unsaved
				// changes stand out.
				if (inst.isDirty()) {
					System.out.println("dirty row:"+row+inst);

					//then set color - red.
					comp.setBackground(new Color(255,128,128));
					comp.setForeground(tbl.getForeground());
				} else {
					comp.setBackground(tbl.getBackground());
					comp.setForeground(tbl.getForeground());
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Labels and text fields get the cell's text. Combo boxes and check boxes are only made
		// opaque, so the background colour set above shows through.
		String s = "";
		if (value != null)
			s = value.toString();
		if (comp instanceof JLabel) {
			((JLabel)comp).setOpaque(true);
			((JLabel)comp).setText(s);
		} 
		if (comp instanceof JTextField) {
			((JTextField)comp).setOpaque(true);
			((JTextField)comp).setText(s);
		}
		if (comp instanceof JComboBox) {
			((JComboBox)comp).setOpaque(true);
		}
		if (comp instanceof JCheckBox) {
			((JCheckBox)comp).setOpaque(true);
		}

		return comp;
	}

}
