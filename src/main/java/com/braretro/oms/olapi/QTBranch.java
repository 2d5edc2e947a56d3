/*
 * Holds one node of a query tree: its id, its parent's id and the class it selects. Relation
 * branches also keep the RelationVO, the role names and the direction. addFilter and addSort wrap
 * their arguments into QTBranchFilter and QTBranchSort objects stored in the filters and sorts
 * vectors. A branch built from an Instance holds that record's id in oid, which makes isRecordSet
 * true. Other code fills the depth, target, limit, query and instance-set fields and reads them
 * back.
 */
package com.braretro.oms.olapi;

import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.RelationVO;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.SelectQuery;

import java.util.Vector;

class QTBranch {
	Field[] target;
	int id;
	int parentId;
	int depth;
	boolean forward;
	String className;
	String relationName;
	String roleSrcName; // role of instances at the source of the relation
	String roleDstName; // role of instances at the destination of the relation
	public Vector filters; // contains QTBranchFilter objects
	public Vector sorts;
	SelectQuery sq;
	SelectQuery sqi;
	RelationVO rvo;
	InstanceSet rs;
	InstanceSet rsi;
	
	long[] oid;
	Instance record;
	int limit;
	
	QTBranch(int id, String className) {
		this.id = id;
		// A parent id of -1 marks a root branch with no parent.
		this.parentId = -1;
		this.className = className;
		this.filters = new Vector();
		this.sorts = new Vector();
	}
	
	public void addLimit(int i) {
		limit = i;
	}
	
	/**
	 * Boxes each stored id and needs oid to be set, which only the Instance constructor does; that
	 * constructor gives one element.
	 */
	public Long[] getOid() {
		Long[] ret = new Long[oid.length];
		for(int i=0;i<oid.length;i++) {
			ret[i] = new Long(oid[i]);
		}
		return ret;
	}
	
	/**
	 * This constructor creates no filter or sort vectors.
	 */
	QTBranch(int id, Instance record) {
		this.id = id;
		this.parentId = -1;
		this.className = record.getClassname();
		this.oid = new long[]{record.getId()};
		this.record = record;
	}
	
	QTBranch(int branchIndex, int parentBranchIndex, RelationVO rvo, String roleSrcName, String roleDstName, boolean forward) {
		this.id = branchIndex;
		this.parentId = parentBranchIndex;
		this.rvo = rvo;
		// Walking a relation forward lands on its destination class; walking it backward lands on
		// its source class.
		this.className = forward ? rvo.getDestClassName() : rvo.getSrcClassName();
		this.relationName = rvo.getName();
		this.roleSrcName = roleSrcName;
		this.roleDstName = roleDstName;
		this.forward = forward;
		this.filters = new Vector();
		this.sorts = new Vector();
	}

	QTBranch(int branchIndex, int parentBranchIndex, String adhocRelationName) {
		this.id = branchIndex;
		this.parentId = parentBranchIndex;
		this.rvo = new RelationVO(adhocRelationName);
		this.forward = true;
		// forward was set to true just above, so this always picks the destination class of the ad
		// hoc relation.
		this.className = forward ? rvo.getDestClassName() : rvo.getSrcClassName();
		this.relationName = rvo.getName();
		this.filters = new Vector();
		this.sorts = new Vector();
	}
	
	// branch filters are AND'd together but different filters in the same class are OR'd
	public Vector getFilters() {
		return filters;
	}
	
	public Vector getSorts() {
		return sorts;
	}
	
	public void setFilters(Vector aFilters) {
		this.filters = aFilters;
	}
	
	// branch filters are AND'd together different filters in the same class are OR'd
	void addFilter(String propertyName,int operator, Object value) {
		filters.add(new QTBranchFilter(className,propertyName,operator,value));
	}
	
	// branch filters are AND'd together
	void addFilter(Filter filt) {
		filters.add(new QTBranchFilter(filt));
	}
	
	void addFilter(Filter[] filt) {
		filters.add(new QTBranchFilter(filt));
	}
	
	void addFilter(Filter[][] filt) {
		filters.add(new QTBranchFilter(filt));
	}
	
	void addSort(String propertyName, int operator) {
		sorts.add(new QTBranchSort(propertyName,operator));
	}

	public String getClassName() {
		return this.className;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
	
	public int getDepth() {
		return this.depth;
	}
	
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	public boolean isForward() {
		return this.forward;
	}
	
	public void setForward(boolean forward) {
		this.forward = forward;
	}
	
	public boolean isRecordSet() {
		return oid != null;
	}
	
	public void setTarget(Field[] fields) {
		this.target = fields;
	}
}
