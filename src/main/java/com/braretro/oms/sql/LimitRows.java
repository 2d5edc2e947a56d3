package com.braretro.oms.sql;

import java.io.Serializable;

public class LimitRows implements Serializable {

	private int rowCount;

	/**
	 * @param limitRowcount
	 */
	public LimitRows(int limitRowcount) {
		rowCount = limitRowcount;
	}
	
	/**
	 * @return text of LIMIT clause
	 */
	public String toString() {
		return " LIMIT " + rowCount;
	}

	/**
	 * @return Returns the rowCount.
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * @param rowcount The rowCount to set.
	 */
	public void setRowCount(int rowcount) {
		rowCount = rowcount;
	}
}
