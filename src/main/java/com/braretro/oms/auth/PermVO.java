/*
 * Holds one permission rule that is read from an Instance: an access mode, an allow or deny flag,
 * a rank, an object type and name pattern, and an optional when expression. The constructor copies
 * each field from its named column, and getAllow turns the stored integer into a boolean.
 * SecurityManagerImpl builds these objects and matches them against methods, classes and
 * properties.
 */
package com.braretro.oms.auth;

import com.braretro.oms.olapi.beans.Instance;

public class PermVO {
	public static final String PERM_TYPE_SELECT   = "SELECT";
	public static final String PERM_TYPE_UPDATE   = "UPDATE";
	public static final String PERM_TYPE_INSERT   = "INSERT";
	public static final String PERM_TYPE_DELETE   = "DELETE";
	public static final String PERM_TYPE_EXECUTE  = "EXECUTE";
	public static final String OBJTYPE_METHOD = "METHOD";
	public static final String OBJTYPE_CLASS = "CLASS";
	public static final String OBJTYPE_PROPERTY = "PROPERTY";
	public static final int ALLOW = 1;
	public static final int DENY = -1;
	
	String permName;
	String roleName;
	
	String mode; //SELECT, UPDATE, INSERT, DELETE, EXECUTE
	/**
	 * Only values above zero mean allow, so zero or a negative number denies, and setAllow stores
	 * 1 or -1.
	 */
	int allow; //positive = allow, otherwise deny
	/**
	 * SecurityManagerImpl sorts each role's rules by ascending rank, and exec and filter let the
	 * last matching rule decide, so within a role the highest-ranked match wins.
	 */
	int rank;
	String objtype;
	/**
	 * Used as a regular expression; for PROPERTY rules it is split at the first dot, as in
	 * "orders.total".
	 */
	String objname;
	/**
	 * JavaScript run by evalExpression, which reads its ret variable; a null or blank value makes
	 * the rule apply.
	 */
	String when;

	public PermVO(Instance permInstance){
		this.mode = (String) permInstance.getValue("mode");
		this.roleName = (String) permInstance.getValue("rolename");
		this.permName = (String) permInstance.getValue("permname");
		// Both integer columns are unboxed, so a null allow or rank throws NullPointerException.
		this.allow = (Integer) permInstance.getValue("allow");
		this.objtype = (String) permInstance.getValue("obj_type");
		this.objname = (String) permInstance.getValue("obj_name");
		this.when = (String) permInstance.getValue("when_expression");
		this.rank = (Integer)permInstance.getValue("rank");
	}

	/**@return true if this permission marks an allow, returns false in case of deny*/	
	public boolean getAllow() {
		return allow > 0;
	}

	public void setAllow(boolean allow) {
		this.allow = allow ? ALLOW : DENY;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getObjname() {
		return objname;
	}

	public void setObjname(String objname) {
		this.objname = objname;
	}

	public String getObjtype() {
		return objtype;
	}

	public void setObjtype(String objtype) {
		this.objtype = objtype;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getWhen() {
		return when;
	}

	public void setWhen(String when) {
		this.when = when;
	}
	
	public String toString(){
		return "Role/Perm "+getRoleName()+"/"+getPermName()+"(Allow:"+getAllow()+",Mode:"+getMode()+",Obj.Name:"+getObjname()+",Obj.Type:"+getObjtype()+",Rank:"+getRank()+")";
	}

	public String getPermName() {
		return permName;
	}

	public void setPermName(String permName) {
		this.permName = permName;
	}
	
	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

}
