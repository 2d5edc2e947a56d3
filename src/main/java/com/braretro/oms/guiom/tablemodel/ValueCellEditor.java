/*
 * Supplies the editor component for a table cell and reads the edited value back. A button value
 * becomes its own editor with this object as listener, so a click ends editing. In an
 * InstanceSetTable, the row's Instance and its ClassVO let ComponentMapper build a component for
 * that property. Any other cell, or any failure, gets a plain JTextField. The ClassVO is looked up
 * on the first edit and then reused for every later row.
 */
package com.braretro.oms.guiom.tablemodel;

import com.braretro.oms.guiom.CLGuiom;
import com.braretro.oms.guiom.comp.ComponentMapper;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.PropertyVO;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

public class ValueCellEditor extends AbstractCellEditor implements
		TableCellEditor, ActionListener, InputMethodListener {
	Component component;
	Logger logger;
	ClassVO cvo;
	PropertyVO pvo;
	ComponentMapper componentMapper;
	boolean leftmargin;

	public ValueCellEditor() {
		this(false);
	}

	public ValueCellEditor(boolean with_marginleft) {
		leftmargin=with_marginleft;
		logger = Logger.getLogger(getClass());
		componentMapper = new ComponentMapper();
	}

	public Component getTableCellEditorComponent(JTable tbl, Object value,
			boolean isSelected, int row, int col) {
		// Cleared each time so a property from an earlier cell cannot steer the type conversion in
		// getCellEditorValue.
		pvo = null;
		if (value instanceof JButton) {
			JButton b = (JButton) value;
			// Removing before adding keeps one registration when the same button is edited again.
			b.removeActionListener(this);
			b.addActionListener(this);
			component = b;
		} else if (tbl instanceof InstanceSetTable) {
			try {
				Instance inst = ((InstanceSetTable) tbl)
						.getInstanceByViewRow(row);
				if (inst == null || inst.getClass() == null) {
					// With no usable instance, the text field commits as soon as input-method text
					// changes.
					component = new JTextField();
					component.addInputMethodListener(this);
					return component;
				}
				if (cvo == null)
					cvo = CLGuiom.getStaticBrowser().getClass(
							inst.getClassname());
				tbl.getColumnModel().getColumnCount();
				// The view index is mapped to the model index so reordered columns still reach the
				// right property; with a left margin, model column 3 becomes property 2.
				col = tbl.convertColumnIndexToModel(col);
				// With a left margin, model column 1 maps to property 0.
				if(leftmargin)
					col--; // deduce the real column number
				pvo = cvo.getPropertyVOs()[col];
				component = componentMapper.getComponent(cvo, inst, col);
			} catch (Exception e) {
				e.printStackTrace();
				component = new JTextField();
			}
		} else {
			component = new JTextField();
		}
		return component;
	}

	public Object getCellEditorValue() {
		if (component instanceof JButton) {
			return component;
		}
		if (component instanceof JComponent) {
			try {
				Object o;
				// With a resolved property, its type and SQL type decide how the component's
				// content is converted.
				if (pvo != null)
					o = componentMapper.getComponentValue((JComponent) component,
							pvo.getType1(), pvo.getSqlType());
				else
					// otherwise, as TEXT, use input for Table
					o = componentMapper.getComponentValue((JComponent) component);
				return o;
			} catch (Exception e) {
				logger.error("Could not read the editor component value", e);
				// A failed read yields null as the edited value.
				return null;
			}
		}
		// Reached when the component is not a JComponent.
		return component.toString();
	}

	public void actionPerformed(ActionEvent e) {
		logger.debug("Catched event:"+e);
		// Ending editing makes the table fetch the value through getCellEditorValue.
		fireEditingStopped();
	}

	public void inputMethodTextChanged(InputMethodEvent e) {
		logger.debug("Catched event:"+e);
		fireEditingStopped();
	}
	public void caretPositionChanged(InputMethodEvent event) {
	}

}
