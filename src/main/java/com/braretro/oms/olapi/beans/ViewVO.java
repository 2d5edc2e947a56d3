package com.braretro.oms.olapi.beans;

/**
 * A view: a class whose properties come from the tables it joins, with the original class and
 * property name of each column.
 */
public class ViewVO extends ClassVO {

	private String[] originalClassnames;
	private String[] originalPropertyNames;

	public String[] getOriginalClassnames() {
		return originalClassnames;
	}

	public void setOriginalClassnames(String[] originalClassnames) {
		this.originalClassnames = originalClassnames;
	}

	public String[] getOriginalPropertyNames() {
		return originalPropertyNames;
	}

	public void setOriginalPropertyNames(String[] originalPropertyNames) {
		this.originalPropertyNames = originalPropertyNames;
	}
}
