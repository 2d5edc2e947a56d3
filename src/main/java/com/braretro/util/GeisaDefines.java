package com.braretro.util;

/**
 * Marker for the classes that share the application's definitions.
 */
public interface GeisaDefines {
}
