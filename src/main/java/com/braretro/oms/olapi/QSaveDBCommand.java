/*
 * Describes one pending database save action by a type code from the CMD_ constants, and either an
 * instances id and instance id or a DataInstance. It also carries a completed flag and a list of
 * earlier ids. The id-based constructor alone creates that list, so the previous-id methods need
 * it.
 */
package com.braretro.oms.olapi;

import com.braretro.oms.olapi.beans.DataInstance;

import java.util.Vector;

class QSaveDBCommand {
	static final int CMD_CREATE = 1;
	static final int CMD_UPDATE = 2;
	static final int CMD_DELETE = 3;
	static final int CMD_CREATE_MTM = 4;
	static final int CMD_DELETE_MTM = 5;

	int type; // type of action to be taken

	int instancesId;
	int instanceId;
	boolean completed;

	Vector<Integer> previous;

	DataInstance instance;

	QSaveDBCommand(int instancesId,int instanceId,int type) {
		this.instancesId = instancesId;
		this.instanceId = instanceId;
		this.type = type;
		this.previous = new Vector<Integer>();
	}

	QSaveDBCommand(DataInstance ins,int type) {
		this.instance = ins;
		this.type = type;
	}

	public void addPreviousIds(int id) {
		this.previous.add(new Integer(id));
	}

	/**
	 * The array is sized to the vector, so toArray fills it in insertion order; an empty list
	 * gives an empty array.
	 */
	public Integer[] getPreviousIds() {
		Integer[] ret = new Integer[previous.size()];
		this.previous.toArray(ret);
		return ret;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}
