/*
 * Declares a row set of one class's instances: column metadata (names, original names, value
 * classes and the ClassVO), values read by cell, row, column or whole table, and a movable current
 * row. copyMetadataTo and copyMetadataFrom carry that metadata between the set and a single
 * DataInstance. The setters let a caller replace the values, the ClassVO and the classname.
 */
package com.braretro.oms.olapi.beans;

/**
 * A cursor over instances with row and column access. first, last, next and absolute move the
 * current row that getCurrentInstance and getValue(int) read.
 */
public interface InstanceSet {
	
	public String getClassname();
	public String[] getClassnames();
	public String getType();
	public int getInstanceCount();
	public Instance getCurrentInstance();
	public Instance getInstance(int i) ;
	public Instance[] getInstances();
	public String[] getNames();
	public String[] getOriginalPropertyNames();
	public Object getValue(int row, int column);
	public Object[] getValues(int row);
	public Object[] getValuesByColumn(int column);
	public Object[] getValuesByColumn(String name);
	public Object[][] getValues();
	public Class getValueClass(int column);
	public String getValueClassName(int column);
	public Class[] getValueClasses();
	public String[] getValueClassNames();
	public boolean first();
	public boolean last();
	public boolean next();
	public int getRow();
	public void close();
	public Object getValue(int column);
	public boolean absolute(int row);	
	/**
	 * Both copy directions take the concrete DataInstance, not the Instance interface.
	 */
	public void copyMetadataTo(DataInstance target);
	public void copyMetadataFrom(DataInstance source);
	
	public void setValues(Object[][] values);
	public ClassVO getClassVO();
	public void setClassVO(ClassVO classVO);
	public void setClassname(String classname);
	
}
