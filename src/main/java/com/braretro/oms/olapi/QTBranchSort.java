/*
 * Pairs a sort property name with an operator code; keyword starts at 5.
 */
package com.braretro.oms.olapi;

class QTBranchSort {
	public String propertyName;
	public int keyword = 5;
	public int operator;
	
	QTBranchSort(String p, int op) {
		this.propertyName = p;
		this.operator = op;
	}
}
