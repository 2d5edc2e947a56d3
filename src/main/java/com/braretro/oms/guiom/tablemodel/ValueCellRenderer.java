/*
 * Chooses the component that draws each table cell. Component values are drawn as they are, icons
 * are wrapped in a label, and cells outside an InstanceSetTable or without an Instance use the
 * default renderer. For an instance row, ComponentMapper builds the component from the cached
 * ClassVO, after the view column is mapped back to a property. The component is then coloured by
 * selection, dirty state or the table's defaults, and labels and text fields get the cell's text.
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

public class ValueCellRenderer extends DefaultTableCellRenderer implements
		TableCellRenderer {
	ClassVO cvo;
	JLabel label;
	Logger logger;
	boolean leftmargin;

	public ValueCellRenderer(boolean with_marginleft) {
		leftmargin=with_marginleft;
		logger = Logger.getLogger(getClass());
	}

	private void debug(String message){
	}

	public Component getTableCellRendererComponent(JTable tbl, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		debug("getTableCellRendererComponent: value:"+value+" row:"+row+" col:"+col+" w/marginleft:"+leftmargin);
		if(value instanceof java.awt.Component)
			return (Component)value;
		if (value instanceof Icon) {
			return new JLabel( (Icon) value);
		}
		if (!(tbl instanceof InstanceSetTable))
			return super.getTableCellRendererComponent(tbl, value, isSelected,
					hasFocus, row, col);
		// The table turns the view row into its Instance, so sorting and filtering still reach the
		// right object.
		Instance inst = ((InstanceSetTable) tbl).getInstanceByViewRow(row);
		if (inst == null)
			return super.getTableCellRendererComponent(tbl, value, isSelected,
					hasFocus, row, col);
		Component comp = null;
		try {
			// The class is looked up once, from the first instance drawn, and reused for all later
			// rows.
			if (cvo == null)
				cvo = CLGuiom.getStaticBrowser().getClass(inst.getClassname());
			ComponentMapper cm = new ComponentMapper();
			
			tbl.getColumnModel().getColumnCount();
			col = tbl.convertColumnIndexToModel(col);
			// Model column 0 is the separator; with the margin, model column 2 reads the
			// instance's column 1.
			if(leftmargin)
				if(col==0) // that's left separator, we should ignore it
					return super.getTableCellRendererComponent(tbl, value, isSelected,
						hasFocus, row, col);
				else col--;
			// The property is matched by column name, so the instance's column order may differ
			// from the class's property order.
			String colname = inst.getName(col);
			int pos=cvo.getPropertyIndex(colname);
			comp = cm.getTableCellComponent(cvo,inst,pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A mapper that returns nothing or throws still leaves the cell drawn by the default
		// renderer.
		if (comp == null)
			comp = super.getTableCellRendererComponent(tbl, value,
					isSelected, hasFocus, row, col);
		try {
			// Selection colouring wins over dirty colouring.
			if (isSelected) {
				comp.setBackground(tbl.getSelectionBackground());
				comp.setForeground(tbl.getSelectionForeground());
			} else if (inst.isDirty()) {
				System.out.println("dirty row:"+row+inst);
				// Unsaved instances get a light red background.
				comp.setBackground(new Color(0xff, 0x80, 0x80));
				comp.setForeground(tbl.getForeground());
			} else {
				comp.setBackground(tbl.getBackground());
				comp.setForeground(tbl.getForeground());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String text = "";
		if (value != null) {
			// A byte array is turned into text with the platform charset instead of its array
			// identity string.
			if(value instanceof byte[])
				text=new String((byte[])value);
			else
				text=value.toString();
		}
		// Opaque components are needed, or the background just set would not be painted.
		if (comp instanceof JLabel){
			((JLabel) comp).setOpaque(true);
			((JLabel) comp).setText(text);
		}
		if (comp instanceof JTextField){
			((JTextField) comp).setOpaque(true);
			((JTextField) comp).setText(text);
		}
		if (comp instanceof JComboBox)
			((JComboBox) comp).setOpaque(true);
		if (comp instanceof JCheckBox)
			((JCheckBox) comp).setOpaque(true);
		return comp;
	}
}
