/*
 * Common empty base class for the helper classes that build invoices, quotes and orders.
 */
package com.braretro.oms.blapi.helper;

public class BaseBO {
	public BaseBO() {
		
	}
}
