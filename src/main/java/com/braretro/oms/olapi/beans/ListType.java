/*
 * Four integer codes for list kinds, inherited by implementing classes.
 */
package com.braretro.oms.olapi.beans;

public interface ListType {
	public static final int TYPE_STANDARD=0;
	public static final int TYPE_JAVA_CLASS=1;
	public static final int TYPE_SQL=2;
	public static final int TYPE_SQL_RUNTIME=3;
}
