/*
 * Gives each kind of statement or clause an int code, and gives the function names as strings. The
 * query classes store these codes and branch on them. toString turns a code into the SQL words
 * that start a statement or clause.
 */
package com.braretro.oms.sql;

/**
 *
 * Class container 
 *
 * @see Query
 */
public class Keyword {
    /**
     * Zero is the value an int field holds before it is set. Query.chkDeps rejects it, so a query
     * whose keyword was never set fails there.
     */
    public static final int    NULL                = 0;
    public static final int    SELECT              = 1;
    public static final int    INSERT              = 2;
    public static final int    UPDATE              = 3;
    public static final int    DELETE              = 4;
    public static final int    ORDERBY             = 5;
    public static final int    GROUPBY             = 6;
    public static final int    HAVING              = 7;
    public static final int    CREATE_DATABASE     = 8;
    public static final int    CREATE_TABLE        = 9;
    public static final int    CREATE_INDEX        = 10;
    public static final int    DROP_DATABASE       = 11;
    public static final int    DROP_TABLE          = 12;
    public static final int    DROP_INDEX          = 13;
    public static final int    ALTER_TABLE         = 14;
    public static final int    ALTER_TABLE_ADD_COLUMN 		= 15;
    public static final int    ALTER_TABLE_DROP_COLUMN 		= 16;
    public static final int    ALTER_TABLE_ALTER_COLUMN 	= 17;
    
    /* Function keywords */
    public static final String COUNT               = "COUNT";
    public static final String MAX                 = "MAX";
    public static final String MIN                 = "MIN";

    /**
     * Several codes do not render as their constant name. INSERT gives "INSERT INTO", ORDERBY
     * gives "ORDER BY", and the three ALTER_TABLE column codes give only the column clause,
     * without "ALTER TABLE".
     */
    public static String toString(int key){
        switch (key){
            case (SELECT):
                return "SELECT";
            case (INSERT):
                return "INSERT INTO";
            case (UPDATE):
                return "UPDATE";
            case (DELETE):
                return "DELETE";
            case (ORDERBY):
                return "ORDER BY";
            case (GROUPBY):
                return "GROUP BY";
            case (HAVING):
                return "HAVING";
            case (CREATE_DATABASE):
                return "CREATE DATABASE";
            case (CREATE_TABLE):
                return "CREATE TABLE";
            case (CREATE_INDEX):
                return "CREATE INDEX";
            case (DROP_DATABASE):
                return "DROP DATABASE";
            case (DROP_TABLE):
                return "DROP TABLE";
            case (DROP_INDEX):
                return "DROP INDEX";
            case (ALTER_TABLE):
                return "ALTER TABLE";
            case (ALTER_TABLE_ADD_COLUMN):
                return "ADD COLUMN";
            case (ALTER_TABLE_DROP_COLUMN):
                return "DROP COLUMN";
            // ALTER_TABLE_ALTER_COLUMN renders as "MODIFY COLUMN", not "ALTER COLUMN".
            case (ALTER_TABLE_ALTER_COLUMN):
                return "MODIFY COLUMN";
            // NULL and any code outside 1..17 produce an empty string rather than an exception, so
            // the caller's text simply lacks the keyword.
            default:
                return "";
        }
    }
}
