/*
 * Mode flags as bit values, where DEFAULT_MODE is zero and sets no bit.
 */
package com.braretro.oms.guiom.interfaces;

public interface Modes {
    public static final int DESIGN_MODE=0x01;
    public static final int DEFAULT_MODE=0x00;
}
