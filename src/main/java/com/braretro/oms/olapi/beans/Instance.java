/*
 * Describes a generic record whose properties are reached either by index or by name, with
 * parallel arrays of property names, values and value class names, plus the class name, id, dirty
 * flag and icon. DescriptionVO reads its fields through getValue(String).
 */
package com.braretro.oms.olapi.beans;

import javax.swing.Icon;

public interface Instance {
	
	/**
	 * Named for a property index that cannot be found; it is -1.
	 */
	public static int PROPERTY_INDEX_NOT_FOUND = -1;
	
	public String getType();
	public String getClassname();
	public long getId();
	public String[] getClassnames();
	public Object[] getValues();
	public Object getValue(int index);
	public Object getValue(String name);
	public String[] getPropertyNames();
	public String getName(int index); 
	public int getIndex(String name); 
	public int getPropertyCount();
	public String getValueClassName(int index);
	public String toXML();
	public boolean isDirty();
	public void setDirty(boolean dirty);
	public void clone(Instance source);
	
	public void setId(long id);
	public void setClassname(String classname);
	public void setValue(int index, Object value);
	public void setValue(String name, Object value);
	public void setClassnames(String[] classnames);
	public void setValues(Object[] values);
	public void setPropertyNames(String[] propertyNames);
	public void setValuesClassNames(String[] valueClassNames);
	public void setType(String typ);

	public String[] getOriginalNames();
	public void setOriginalNames(String[] originalNames);
	
	public Icon getIcon();
	public void setIcon(Icon icon);
	public boolean hasProperty(String propertyName);
	public long getClassId();
	public void setAutomaticFields();
}
