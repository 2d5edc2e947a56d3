/*
 * Describes one pending save step as an operation code, two int-array ids, an optional relation
 * name with two role names and a direction flag, and renders it as labelled multi-line text for
 * display.
 */
package com.braretro.oms.olapi;

import java.util.Arrays;

class UserQSaveOperation {
	
	
	static final int OP_ADD         = 0;
	static final int OP_ADD_RO      = 1;
	static final int OP_RELATE_O2O  = 2;
	static final int OP_RELATE_M2O  = 3;
	static final int OP_RELATE_OMS  = 4;
	
	/**
	 * Unrelate codes 5 to 7 mirror the relate codes 2 to 4; any other value prints as "unknown".
	 */
	static final int OP_UNRELATE_O2O = 5;
	static final int OP_UNRELATE_M2O = 6;
	static final int OP_UNRELATE_OMS = 7;
	
	int type;	
	int[] id1;
	int[] id2;
	
	String relationName;
	
	String rol1;
	String rol2;
	
	boolean forward;
	
	
	/**
	 * Arrays are kept as passed, not copied, so later changes by the caller show here.
	 */
	UserQSaveOperation(int type, int[] id1, int[] id2, 
					   String relName, String rol1, String rol2, boolean sense) {
		
		this.type = type;
		this.id1 = id1;
		this.id2 = id2;
		
		this.relationName = relName;
		
		this.rol1 = rol1;
		this.rol2= rol2;
		
		this.forward = sense;
		
	}
	
	public String toString() {
		
		String ret = "UserQSaveOperation:\n";
		ret += "  Type: " + 
				((type == OP_ADD)? "add":
				(type == OP_ADD_RO)? "add r/o": 
				(type == OP_RELATE_O2O)                ? "relate O2O": 
				(type == OP_RELATE_M2O)       				 ? "relate M2O" : 
				(type == OP_RELATE_OMS)       				 ? "relate OMS" :
						
				(type == OP_UNRELATE_O2O)              ? "unrelate O2O": 
				(type == OP_UNRELATE_M2O)       				 ? "unrelate M2O" : 
				(type == OP_UNRELATE_OMS)       				 ? "unrelate OMS" : 
						"unknown") + "\n";
				
		// Arrays.toString writes "null" for a null array.
		ret += "  Id1:  " + Arrays.toString(id1) + "\n";
		ret += "  Id2:  " + Arrays.toString(id2) + "\n";
		    
		ret += (relationName == null)? "" : "  Relation:" + relationName + "\n";
		
		ret += (rol1 == null)? "" : "  Rol 1 :" + rol1 + "\n";
		ret += (rol2 == null)? "" : "  Rol 2 :" + rol2 + "\n";
		
		// The direction line depends on relationName, not on the roles.
		ret += (relationName == null)? "" : "  Forward: " + forward + "\n";
		
		return ret;
		
	}
	
}
