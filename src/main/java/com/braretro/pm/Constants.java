/*
 * Combines the status flags and group type constants into a single interface.
 */
package com.braretro.pm;

public interface Constants extends Status, GroupTypes {

}
