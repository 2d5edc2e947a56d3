/*
 * Declares an interface that has no constants and no methods.
 */
package com.braretro.pm;

public interface ProcessStatus {
}
