package com.braretro.oms.olapi.beans;

/**
 * One join of a view (oms_sch_view_joins): the relation and the two columns it joins.
 */
public class JoinVO extends XMLBean {

	private long relId;
	private int column1;
	private int column2;

	public void setRelId(long relId) {
		this.relId = relId;
	}

	public void setColumn1(int column1) {
		this.column1 = column1;
	}

	public void setColumn2(int column2) {
		this.column2 = column2;
	}
}
