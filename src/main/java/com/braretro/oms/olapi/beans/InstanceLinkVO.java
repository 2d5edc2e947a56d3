/*
 * Collects, for one directed relation, the GlobalIDs linked through it. The IDs are keyed by their
 * toString form, so adding an equal ID twice keeps a single entry.
 */
package com.braretro.oms.olapi.beans;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class InstanceLinkVO implements Serializable {
	
	private DirectedRelationVO relvo;
	private HashMap<String, GlobalID> linkedIds;
	
	/**
	 * Leaves linkedIds null, so addLinkedId throws NullPointerException until setLinkedIds is
	 * called.
	 */
	public InstanceLinkVO() {
		super();
	}
		
	public InstanceLinkVO(DirectedRelationVO drel) {
		super();
		this.relvo = drel;
		this.linkedIds = new HashMap<String, GlobalID>();
	}

	public void addLinkedId(GlobalID linkedId) {
		linkedIds.put(linkedId.toString(), linkedId);		
	}

	/**
	 * Returns the map's live values view, so later additions show up in it.
	 */
	public Collection<GlobalID> getLinkedIdsVector() {
		return linkedIds.values();
	}

	public HashMap<String, GlobalID> getLinkedIds() {
		return linkedIds;
	}

	public void setLinkedIds(HashMap<String, GlobalID> linkedIds) {
		this.linkedIds = linkedIds;
	}

	public DirectedRelationVO getRelvo() {
		return relvo;
	}

	public void setRelvo(DirectedRelationVO relvo) {
		this.relvo = relvo;
	}
	

}
