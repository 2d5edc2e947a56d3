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

/**
 * Chooses the edit component for each cell: the button itself, a mapped component for an instance
 * property, or a plain text field.
 */
public class ValueCellEditor extends AbstractCellEditor
implements TableCellEditor,  ActionListener, InputMethodListener {

	Component c;

	Logger logger = Logger.getLogger(this.getClass());

	ClassVO cvo;

	PropertyVO pvo;

	ComponentMapper cm = new ComponentMapper();

	public Component getTableCellEditorComponent(JTable tbl, Object value,
			boolean isSelected, int row, int col)  {
		pvo = null;
		if (value instanceof JButton ) {
			JButton b = (JButton)value;
			// Removing before adding keeps one listener even when the same button is edited
			// repeatedly. A click ends editing.
			b.removeActionListener(this);
			b.addActionListener(this);
			c = b;
		} else if (tbl instanceof InstanceSetTable) {
			try {
				Instance inst = ((InstanceSetTable)tbl).getInstanceByViewRow(row);
				// Template row: a text field whose input-method text change ends editing.
				if (inst == null || inst.getClass() == null) {  //template
					c = new JTextField();
					JTextField tf = (JTextField)c;
					tf.addInputMethodListener(this);
					return c;

				}
				// The class is looked up once, from the first edited instance, and reused for
				// every later row.
				if (cvo == null)
				{
					cvo = CLGuiom.getStaticBrowser().getClass(inst.getClassname());
				}
				col = tbl.convertColumnIndexToModel(col);
				// this must compare columns but not rows
				int h = tbl.getColumnModel().getColumnCount();
				// now take into account that first column is the row number
				if (h > inst.getPropertyCount()) {
					// Shifts past leading non-property columns. For example, 5 columns and 4
					// properties turn column 3 into property 2.
					col = col - (tbl.getColumnCount() - inst.getPropertyCount());
				}	
				pvo = cvo.getPropertyVOs()[col];
				
				c = cm.getComponent(cvo, inst, col);
			} catch (Exception e) {
				e.printStackTrace();
				//may be text field of editor still better than nothing.
				c = new JTextField();
			}

		} else {
			c = new JTextField();		
		}

		return c;
	}

	/**
	 * A button is returned as is. When a property was resolved, the value is converted using its
	 * types. If conversion throws, null is returned.
	 */
	public Object getCellEditorValue() {
		if (c instanceof JButton) {
			return c;
		} else if (c instanceof JComponent) {
			try {
				Object o;
				if (pvo != null)
					o = cm.getComponentValue((JComponent)c, pvo.getType1(), pvo.getSqlType());
				else
					o = cm.getComponentValue((JComponent)c);
				return o;
			} catch (Exception e) {
				logger.error("Could not read the editor component value", e);
				return null;
			} 
		}
		return c.toString();
	}

	/** Handle the event. */
	public void actionPerformed(ActionEvent e) {
		logger.debug("Catched event:"+e);
		fireEditingStopped(); //Make the renderer reappear.
	}


	/* (non-Javadoc)
	 * @see java.awt.event.InputMethodListener#caretPositionChanged(java.awt.event.InputMethodEvent)
	 */
	public void caretPositionChanged(InputMethodEvent event) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.InputMethodListener#inputMethodTextChanged(java.awt.event.InputMethodEvent)
	 */
	public void inputMethodTextChanged(InputMethodEvent event) {
		logger.debug("Catched event:"+event);
		fireEditingStopped(); //Make the renderer reappear.
	}


}
