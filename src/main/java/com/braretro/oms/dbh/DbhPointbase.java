/*
 * A Pointbase Dbh that loads the Pointbase universal driver and builds server-mode URLs from host,
 * port and database.
 */
package com.braretro.oms.dbh;

/**
 * Pointbase.
 */
public class DbhPointbase extends Dbh
{
    private static final String DRV_CLASSNAME = "com.pointbase.jdbc.jdbcUniversalDriver";
    
    DbhPointbase() throws ClassNotFoundException
    {
    loadDriver(DRV_CLASSNAME);
    }
    
    /**
     * redefined
     */
    public String makeURL(String host, String port, String db, String user, String pass)
    {
        return new StringBuilder("jdbc:pointbase:server://").append(host).append(":").append(port).append("/").append(db).toString();
    }
}
