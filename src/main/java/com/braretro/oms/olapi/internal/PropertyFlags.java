/*
 * Bit masks for property attributes, with helpers that combine them in an int.
 */
package com.braretro.oms.olapi.internal;

/**
 * Bit flags for property metadata, with helpers to test, set and clear them.
 */
public class PropertyFlags
{
    public static final int FLAG_PK = 0x01;
    public static final int FLAG_NULLABLE = 0x02;
    public static final int FLAG_AUTO_INCREMENT = 0x04;
    public static final int FLAG_SEARCHABLE = 0x08;
    public static final int FLAG_CASE_SENSITIVE = 0x10;
    public static final int FLAG_READ_ONLY = 0x20;
    public static final int FLAG_SIGNED = 0x40;

    private PropertyFlags( )
    {
        // nothing.
    }

    /**
     * True if any bit of key is set, e.g. key 0x41 with flags 0x40 gives true.
     */
    public static boolean isFlag(int key, int flags)
    {
        if ( (key &flags) != 0 ) {
            return true;
        }
        return false;
    }

    /**
     * Returns the new value and leaves the caller's flags unchanged.
     */
    public static int setFlag(int key, int flags)
    {
        return flags | key;
    }

    public static int unsetFlag(int key, int flags)
    {
        // unsetFlag(0x02, 0x03) returns 0x01.
        return flags &~key;
    }
}
