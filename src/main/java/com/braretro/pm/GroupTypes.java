package com.braretro.pm;

/**
 * Values of a group definition's type field; GroupImpl reads a missing type as 0.
 */
public interface GroupTypes {
	/**
	 * A group of type LEAF is an activity with no execution branches
	 */
	int TYPE_LEAF = 1;
	int TYPE_SERIAL = 2;
	int TYPE_PARALLEL = 3;

}
