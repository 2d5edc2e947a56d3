package com.braretro.swing;

import com.braretro.oms.guiom.rbac.Access;

/**
 * This is the interface implemented by all tha data components that can store
 * the UI components information, allowing to set and retrieve values from an external source.
 */
public interface UIDataControl extends Access{

	/**
	 * Returns the current data stored in the component
	 * 
	 * @return The data (any object)
	 */
	public Object getValue();
	/**
	 * Sets the data stored in the component
	 * @param value The data to control.
	 */
	public void setValue(Object value);
	
}
