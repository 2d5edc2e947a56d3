/*
 * Keeps filter conditions as a two-level Filter array, and each constructor normalizes its input
 * to that shape. A single filter becomes a one-by-one array, and a one-dimensional array becomes a
 * single row.
 */
package com.braretro.oms.olapi;

import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;

class QTBranchFilter {
	public Filter[][] filters;
	
	QTBranchFilter(String c, String p, int op, Object val) {
		Filter filt;
		try {
			filt = new Filter(new Field(c,p,val),op);
		} catch(ClassCastException cce) {
			// fall back to the string form of the value
			filt = new Filter(new Field(c,p,val.toString()),op);
		}
		this.filters = new Filter[][]{{filt}};
	}
	
	QTBranchFilter(Filter f) {
		this.filters = new Filter[][]{{f}};
	}
	
	QTBranchFilter(Filter[] f) {
		this.filters = new Filter[][]{f};
	}
	
	/**
	 * The caller's array is stored as given, not copied.
	 */
	QTBranchFilter(Filter[][] f) {
		this.filters = f;
	}
}
