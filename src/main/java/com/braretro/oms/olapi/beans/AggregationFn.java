/*
 * Enumerates four aggregation functions, each holding its lowercase name, which decode maps back
 * to a constant.
 */
package com.braretro.oms.olapi.beans;

public enum AggregationFn {
	
	sum("sum"),
	avg("avg"),
	min("min"),
	max("max");

	String aggregationFn;
	
	AggregationFn(String aggregationFn) {
		this.aggregationFn = aggregationFn;
	}
	public String getAggregationFn() {
		return this.aggregationFn;
	}
	
	/**
	 * Matching is exact and case-sensitive, so "Sum" yields null; any unknown string returns null,
	 * and a null argument throws NullPointerException.
	 */
	public static AggregationFn decode(String s) {
		if (s.equals("sum")) return AggregationFn.sum;
		if (s.equals("avg")) return AggregationFn.avg;
		if (s.equals("min")) return AggregationFn.min;
		if (s.equals("max")) return AggregationFn.max;
		return null;
	}

}
