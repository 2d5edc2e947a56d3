/*
 * An ODBC Dbh that loads the JDBC-ODBC bridge driver and addresses the database by data source
 * name alone.
 */
package com.braretro.oms.dbh;

/**
 * ODBC connection. 
 */
public class DbhOdbc
    extends Dbh
{
  private static final String DRV_CLASSNAME_Odbc =
      "sun.jdbc.odbc.JdbcOdbcDriver";
  
  DbhOdbc() throws ClassNotFoundException
  {
      loadDriver(DRV_CLASSNAME_Odbc);
  }
  /**
   * Returns ODBC url
   */
  public String makeURL(String host_ignored, String port_ignored, String dsn, String user, String pass)
  {
        // Host, port, user and password do not enter the URL; dsn "sales" gives jdbc:odbc:sales.
        return new StringBuilder("jdbc:odbc:").append(dsn).toString();
  }
}
