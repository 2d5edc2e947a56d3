/*
 * An Oracle Dbh that loads the Oracle JDBC driver and builds thin-driver URLs with user and
 * password embedded before the host.
 */
package com.braretro.oms.dbh;

/**
 * Oracle JDBC connection.
 */
public class DbhOracle extends Dbh
{
    private static final String DRV_CLASSNAME = "oracle.jdbc.OracleDriver";

    DbhOracle() throws ClassNotFoundException
    {
       loadDriver(DRV_CLASSNAME);
    }
    /**
     * redefined
     */
    public String makeURL(String host, String port, String db, String user, String pass)
    {
        // User "u", password "p", host "db", port "4000" and database "om" give
        // jdbc:oracle:thin:u/p@db:4000:om.
        return new StringBuilder("jdbc:oracle:thin:").append(user).append("/").append(pass).append("@").append(host).append(":").append(port).append(":").append(db).toString();
    }
}
