package com.braretro.oms.guiom.comp;

import com.braretro.oms.guiom.rbac.Access;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.PropertyVO;

/**
 * A form control that holds the value of one class property.
 */
public interface UIComponent extends Access {

	Object getValue();

	void setValue(Object value);

	/**
	 * Prepares the control for the property of the class and shows the value.
	 */
	void init(ClassVO classVO, PropertyVO propertyVO, Object value) throws ComponentInitializationException;
}
