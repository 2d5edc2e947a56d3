package com.braretro.swing;

import com.braretro.oms.guiom.rbac.DefaultControlAccessImpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class TriStateCheckBox extends JCheckBox
implements ActionListener, UIDataControl {
	int value;

	/**
	 * The default constructor allows no selection initially.
	 */
	public  TriStateCheckBox() {
		super();
		addActionListener( this );
	}

	/**
	 * Returns an integer that represents the state of the TriStateCheckBox
	 *
	 * @return value The state of the checkbox (null when indeterminate, 0, 1).
	 */
	public Object getValue() {
		if (value==-1) return null;
		// the value of a BIT column, as the instance holds it (DefaultControlFactory)
		return Boolean.valueOf(value == 1);
	}

	/**
	 * Sets the state of the TriStateCheckBox.
	 *
	 * @param v The value of the state.
	 */
	public void setValue(int v) {
		value     = v;
		setSelected(v!=0);
		value     = v;
		setBorderPainted(v>=0);
	}

	/**
	 * Changes the state of the summary indicator
	 */
	public void setSelected(boolean b){
		super.setSelected(b);
		value = b? 1 : 0;
	}

	/**
	 * Shift change the state of the summary indicator
	 */
	public void toggle(){
		setValue( ((value+2)%3) - 1);
	}


	/**
	 * Invoked when the user clicks the button
	 */
	public void actionPerformed(ActionEvent e){
		toggle();
	}

	public void setValue(Object value) {
		setValue(value==null? -1 : value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : ((Integer)value).intValue());

	}

	private int accessMode;

	public int getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(int accessMode) {
		this.accessMode = accessMode;
		DefaultControlAccessImpl.setAccessMode(this, accessMode);

	}
}
