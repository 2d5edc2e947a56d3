package com.braretro.pm;

import com.braretro.oms.olapi.beans.Instance;

import java.util.HashMap;

/**
 * A node of a process tree, with a definition instance from getGrp and an execution instance from
 * getGrpInst.
 */
public interface Group extends Constants {
	/***
	 * Gets the name of this group.
	 */
	String getName();

	/***
	 * Gets the type of this group
	 */
	int getType();

	/***
	 * Gets the current status of this group.
	 */
	int getStatus();

	/***
	 * Get the Database Id of this group
	 */
	long getId();

	/***
	 * Returns the {@link Instance} holding the definition of this group
	 */
	Instance getGrp();

	/***
	 * Returns the {@link Instance} backing up this group being executed
	 */
	Instance getGrpInst();

	void start() throws PMException;

	void suspend() throws PMException;

	/**
	 * With force true, GroupImpl first marks the group suspended before resuming it.
	 */
	void resume(boolean force) throws PMException;

	void stop() throws PMException;

	void setResponse(HashMap map) throws PMException;

	/***
	 * set the status of this group
	 *
	 * @param status
	 */
	void setStatus(int status);

	Group getParent();

	Group[] getChildren();

	Group[] getSiblings();

	boolean isTop();

	boolean isLeaf();

	boolean isSerial();

	boolean isParallel();

	boolean hasChildren();

	/**
	 * These checks test single bits of getStatus, so several can be true together.
	 */
	boolean isRunning();

	boolean isWaiting();

	boolean isSuspended();

	boolean isCancelled();

	boolean isError();

}
