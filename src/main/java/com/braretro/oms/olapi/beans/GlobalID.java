/*
 * Holds a class name and a numeric id as a key for one instance. Both fields can change after
 * construction, and equals and hashCode both use the pair.
 */
package com.braretro.oms.olapi.beans;

import java.io.Serializable;

/**
 * Identifies an instance across classes: class name and id, written classname_id.
 */
public class GlobalID implements Serializable {

	private String classname;
	private long id;

	public GlobalID() {
	}

	public GlobalID(String classname, long id) {
		this.classname = classname;
		this.id = id;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean equals(Object o) {
		if (!(o instanceof GlobalID))
			return false;
		GlobalID g = (GlobalID) o;
		return id == g.id && (classname == null ? g.classname == null : classname.equals(g.classname));
	}

	/**
	 * Hashing the classname_id text gives equal hashes for equal keys, including a null classname,
	 * which prints as null.
	 */
	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return classname + "_" + id;
	}
}
