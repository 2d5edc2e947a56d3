package com.braretro.swing;

import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.PropertyVO;

/**
 * A data control that a control factory prepares for one class property.
 */
public interface UIComponent extends UIDataControl {

	/**
	 * Prepares the control for the property of the class and shows the value.
	 */
	void init(ClassVO classVO, PropertyVO propertyVO, Object value);
}
