/*
 * Defines integer codes for SQL comparison operators, sort directions and column constraints, and
 * turns a code into its SQL keyword text through the static toString. Each instance also holds a
 * database type string that is read and written only through its getter and setter.
 */
package com.braretro.oms.sql;

/**
 *
 * Class container 
 *
 */
public class Operator {
    /**
     * NULL (0) has no case in toString, so it maps to the empty string, as any unknown code does.
     */
    public static final int    NULL                = 0x0000;
    public static final int    EQUAL               = 0x0001;
    public static final int    GT                  = 0x0002;
    public static final int    GE                  = 0x0003;
    public static final int    LT                  = 0x0004;
    public static final int    LE                  = 0x0005;
    public static final int    LIKE                = 0x0006;
    public static final int    IN                  = 0x0007;
    public static final int    ASC                 = 0x0008;
    public static final int    DESC                = 0x0009;
    public static final int    NOT_IN              = 0x000a;
    public static final int    NOT_LIKE            = 0x000b;
    public static final int    BETWEEN             = 0x000c;

    /**
     * From here on, each code is a distinct single bit from 0x10 to 0x400, all above the
     * sequential range 0x00 to 0x0c, so no value repeats an earlier code.
     */
    public static final int    NOT_NULL            = 0x0010;
    public static final int    PRIMARY_KEY         = 0x0020;
    public static final int    FOREIGN_KEY         = 0x0040;
    public static final int    UNIQUE              = 0x0080;
    public static final int    RESTRICT            = 0x0100;
    public static final int    CASCADE             = 0x0200;
    public static final int    NOT_EQUAL           = 0x0400;



    /**
     * Matches the exact code only. A sum of codes such as NOT_NULL | UNIQUE (0x90) falls to
     * default and yields "".
     */
    public static String toString(int key){
        switch (key){
            case (EQUAL):
                return "=";
            case (GT):
                return ">";
            case (GE):
                return ">=";
            case (LT):
                return "<";
            case (LE):
                return "<=";
            case (LIKE):
                return "LIKE";
            case (IN):
                return "IN";
            case (ASC):
                return "ASC";
            case (DESC):
                return "DESC";
            case (NOT_IN):
                return "NOT IN";
            case (NOT_LIKE):
                return "NOT LIKE";
            case (BETWEEN):
                return "BETWEEN";
            case (NOT_NULL):
                return "NOT NULL";
            case (UNIQUE):
                return "UNIQUE";
            case (PRIMARY_KEY):
                return "PRIMARY KEY";
            case (FOREIGN_KEY):
                return "FOREIGN KEY";
            case (RESTRICT):
                return "RESTRICT";
            case (CASCADE):
                return "CASCADE";
            case (NOT_EQUAL):
                return "<>";
            default:
                return "";
        }
    }


    /**
     * Independent of the static codes; toString never reads it.
     */
    private String dbType;

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }
}
