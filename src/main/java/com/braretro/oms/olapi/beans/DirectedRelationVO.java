/*
 * Views a RelationVO from one end, using a forward flag. When the flag is false, toString and
 * getForwardRelationVO use the relation's inverse instead of the relation itself. Other
 * constructors carry a through string or a pair of source and destination roles instead of a
 * direction.
 */
package com.braretro.oms.olapi.beans;

public class DirectedRelationVO extends XMLBean {
	
	private RelationVO relation;
	private RoleVO sourceRole;
	private RoleVO destinationRole;
	private String through;
	private boolean forward;
	
	public DirectedRelationVO() {
		super();
	}
	
	/**
	 * Leaves relation null, so toString and getForwardRelationVO throw NullPointerException unless
	 * setRelation is called.
	 */
	public DirectedRelationVO(String through, boolean forward) { 
		super();
		this.through = through;
		this.forward = forward;
	}
	
	public DirectedRelationVO(RelationVO relation, boolean forward) { 
		super();
		this.relation = relation;
		this.forward = forward;
	}
	
	/**
	 * The forward flag keeps its default of false here, so toString shows the inverse relation.
	 */
	public DirectedRelationVO(RelationVO relation, RoleVO sourceRole, RoleVO destRole) { 
		super();
		this.relation = relation;
		this.sourceRole = sourceRole;
		this.destinationRole = destRole;
	}

	public RoleVO getDestinationRole() {
		return destinationRole;
	}

	public void setDestinationRole(RoleVO destinationRole) {
		this.destinationRole = destinationRole;
	}

	public RelationVO getRelation() {
		return relation;
	}

	public void setRelation(RelationVO relation) {
		this.relation = relation;
	}

	public RoleVO getSourceRole() {
		return sourceRole;
	}

	public void setSourceRole(RoleVO sourceRole) {
		this.sourceRole = sourceRole;
	}

	public boolean isForward() {
		return forward;
	}

	public void setForward(boolean forward) {
		this.forward = forward;
	}

	public String getThrough() {
		return through;
	}

	public void setThrough(String through) {
		this.through = through;
	}

	public String toString() {
		return forward ? this.relation.toString() : this.relation.getInverse().toString();
	}
	
	public RelationVO getForwardRelationVO() {
		return forward ? relation : relation.getInverse() ;
	}

}
