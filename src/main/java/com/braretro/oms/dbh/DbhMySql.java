/*
 * A MySQL Dbh that loads the MySQL JDBC driver, builds URLs carrying the credentials as query
 * parameters, and sends transaction control as plain SQL through execute.
 */
package com.braretro.oms.dbh;

import java.sql.SQLException;

/**
 * MySQL.
 */

public class DbhMySql extends Dbh
{

    private static final String DRV_CLASSNAME = "com.mysql.jdbc.Driver";
  
    /**
     * Package-private, so only this package creates the handler; a failed driver load surfaces as
     * ClassNotFoundException.
     */
    DbhMySql() throws ClassNotFoundException
    {
        loadDriver(DRV_CLASSNAME);
    }
    /**
     * Returns MySQL JDBC url
    */
    public String makeURL(String host, String port, String db, String user, String pass)
    {
        return new StringBuilder("jdbc:mysql://").append(host).append(":").append(port).append("/").append(db).append("?user=").append(user).append("&password=").append(pass).toString();
    }
    
    /**
     * Redefined. Begins the transactions.
    */
    public boolean begin() throws SQLException
    {
        return execute("BEGIN;");
    }
    
    /**
     * Redefined. Ends the transactions.
    */
    public boolean commit() throws SQLException
    {
        return execute("COMMIT;");
    }

    /**
     * Redefined for executions inside of a transaction.
    */
    public boolean rollback()
    {
        // A SQLException is printed and reported as false, the same value execute may return on
        // success.
        try
        {
            return execute("ROLLBACK;");
        }
        catch(SQLException sqle)
        {
            sqle.printStackTrace();
        }
        return false;
    }
}
