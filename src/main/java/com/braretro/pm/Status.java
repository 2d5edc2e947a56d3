package com.braretro.pm;

/**
 * Each value is one distinct bit, so statuses combine and are tested with bitwise AND.
 */
public interface Status {
	/***
	 * A process object has been created but not started yet
	 */
	int ST_NEW = 0x1;
	/***
	 * A group object is running.
	 */
	int ST_RUNNING = 0x2;
	/***
	 * A process object is suspended
	 */
	int ST_SUSPENDED = 0x8;
	/***
	 * A process object is waiting
	 */
	int ST_WAITING = 0x4;
	/***
	 * A process object was cancelled
	 */
	int ST_CANCELLED = 0x10;
	/***
	 * A process object involved in an error case
	 */
	int ST_ERROR = 0x20;

}
