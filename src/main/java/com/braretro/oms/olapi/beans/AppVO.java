/*
 * Carries an application's schema model: a label, a version, a ready flag, and arrays of module
 * and data model beans, with class icons looked up through the first data model.
 */
package com.braretro.oms.olapi.beans;

import java.io.Serializable;

import javax.swing.Icon;

public class AppVO extends XMLBean implements Serializable {
	
	public static String CLASSTYPE = ClassVO.TYPE_TABLE;
	public static String CLASSNAME = "OMS_SCH_MODEL";
	
	private String label;
	private ModuleVO[] moduleVOs;
	private DataModelVO[] dataModelVOs;
	private long version;
	private boolean ready;
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public DataModelVO[] getDataModelVOs() {
		return dataModelVOs;
	}
	public ModuleVO[] getModuleVOs() {
		return moduleVOs;
	}
	public void setDataModelVOs(DataModelVO[] dataModelVOs) {
		this.dataModelVOs = dataModelVOs;
	}
	public void setModuleVOs(ModuleVO[] moduleVOs) {
		this.moduleVOs = moduleVOs;
	}
	
	
	public void setVersion(long version) {
		this.version = version;
	}
	public long getVersion() {
		return version;
	}
	
	/**
	 * Looks only at dataModelVOs[0], so the array must be set and non-empty and the named class
	 * must exist in that model, or the chained calls fail.
	 */
	public Icon getIcon(String classname) {
		return dataModelVOs[0].getClassVO(classname).getIcon();
	}
	
	public boolean isReady(){
		return ready;
	}
	
	public void setReady(boolean status){
		ready = status;
	}
	
}
