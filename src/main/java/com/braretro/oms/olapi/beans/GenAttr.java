/*
 * A plain HashMap subclass that only adds string constants to use as attribute keys, some of them
 * containing spaces; the values are whatever callers put in.
 */
package com.braretro.oms.olapi.beans;

import java.util.HashMap;

public class GenAttr extends HashMap {
	public static final String GEN_ATTR_B_SYSTEM = "system";
	public static final String GEN_ATTR_B_VISIBLE = "visible";
	public static final String GEN_ATTR_B_ENABLED = "enabled";
	public static final String GEN_ATTR_B_READONLY = "read only";
	public static final String GEN_ATTR_B_NULLABLE = "nullable";
	public static final String GEN_ATTR_B_SEARCHABLE = "searchable";
	public static final String GEN_ATTR_B_AUTOINCREMENT = "auto increment";
	public static final String GEN_ATTR_B_CASESENSITIVE = "case sensitive";
	
}
