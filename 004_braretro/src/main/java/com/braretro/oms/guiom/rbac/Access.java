package com.braretro.oms.guiom.rbac;

/** Specify an nterface for any action to be executed
 *  after an authorization has been obtained on a domain (= permission or point of view).
 */
public interface Access{

    /**
     * Modes are plain ints from 1 to 4; DefaultControlAccessImpl leaves a component unchanged for
     * any other value.
     */
    public static final int READ_WRITE  = 1;
    public static final int READ_ONLY   = 2;
    public static final int WRITE_ONLY  = 3;
    public static final int NONE        = 4;

    public void setAccessMode(int mode);
}
