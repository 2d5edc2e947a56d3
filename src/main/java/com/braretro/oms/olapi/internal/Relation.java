package com.braretro.oms.olapi.internal;

// o/O = One
// m/M = Many
// p = primary key
// f = foreign key
// g = generic
// no suffixes = No field specified
public interface Relation {
    /**
     * Relation type codes, read with the key above; for example, RELTYPE_O2MG is one-to-many on a
     * generic field.
     */
    public static final int
            RELTYPE_O2OP = 1,
            RELTYPE_O2OF = 2,
            RELTYPE_O2M = 3,
            RELTYPE_M2O = 4,
            RELTYPE_M2M = 5,
            RELTYPE_O2MG = 6,
            RELTYPE_M2OG = 7;
    public static final boolean FORWARD = true;
    public static final boolean BACKWARD = false;

    String getClassA();

    String getFieldA();

    String getClassB();

    String getFieldB();

    String getMtmFieldA();

    String getMtmClass();

    String getMtmFieldB();

    String getName();

    int getType();

    int getMulA();

    int getMulB();
}
