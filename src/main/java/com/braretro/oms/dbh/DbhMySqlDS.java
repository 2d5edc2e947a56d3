/*
 * Supplies JDBC connections for the Dbh base class by looking up a DataSource through JNDI under
 * the java:jboss/datasources/ prefix. makeURL must run before connect, since connect ignores its
 * argument and looks up the name that makeURL stored. connect fills the shared conn field.
 * getConnection hands out a further pooled connection with autocommit off, falling back to conn if
 * the pool fails. close returns conn to the pool.
 */
package com.braretro.oms.dbh;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * <p>Description: MySql JDBC connections from datasource pool</p>
 */

public class DbhMySqlDS extends Dbh {
  DataSource ds;
  /**
   * Per instance, so the JNDI name from this instance's most recent makeURL call applies.
   */
  private String sUrl;

  DbhMySqlDS() throws ClassNotFoundException {
      logger = Logger.getLogger(DbhMySqlDS.class);
      // XA stays off, so getConnection turns autocommit off on every connection it returns.
      setXAEnabled(false);
  }

  public void connect(String url) throws ConnectionException {
      logger.debug("dbh #" + serial + " connecting using url (user:" + dbUser + "/" + "..." + "):"+ sUrl);
      try {
          Context initContext = new InitialContext();
          ds = (DataSource) initContext.lookup(sUrl);
          // Repeats until a usable connection is held, running initialize on each one obtained; an
          // already open conn skips the pool request.
          while ((conn == null)||(conn.isClosed())) {
              logger.debug("dbh #" + serial + " requesting from pool...");
              conn = ds.getConnection();
              logger.debug("dbh #" + serial + " got " + conn.toString());
              initialize();
              logger.debug("dbh #" + serial + " initialized " + conn.toString());
          }
      } catch (SQLException se) {
          se.printStackTrace();
          throw new ConnectionException(se.getLocalizedMessage());
      } catch (NamingException ne) {
          ne.printStackTrace();
          throw new ConnectionException(ne.getLocalizedMessage());
      }
  }

  public Connection getConnection() {
      Connection ret;
      try {
          // Each call takes a separate connection from the pool rather than reusing conn, so the
          // caller owns it.
          ret = ds.getConnection();
          if (!getXAEnabled()) {
            ret.setAutoCommit(false);
              logger.debug("returning new conn " + ret);
              logger.debug("  transact isolation -> " + ret.getTransactionIsolation());
              logger.debug("  autocommit -> false " + ret.toString());
          }
      } catch (SQLException se) {
          // If the pool fails, the inherited reconnect runs and the shared conn is returned
          // instead.
          reconnect();
          ret = conn;
          if (!getXAEnabled()) {
              try {
                  ret.setAutoCommit(false);
                  logger.debug("returning conn " + ret);
                  logger.debug("  transact isolation -> " + ret.getTransactionIsolation());
                  logger.debug("  autocommit -> false " + ret.toString());
              } catch (SQLException e) {
                e.printStackTrace();
              }
          }
      }
      return ret;
  }

  public String makeURL(String host_ignored, String port_ignored, String dsn, String user, String pass) {
      sUrl = "java:jboss/datasources/" + dsn;
      // Host and port are unused; dsn "orders" gives java:jboss/datasources/orders.
      return "java:jboss/datasources/" + dsn;
  }

  public void close() {
      try {
          if ((conn != null)&&(!conn.isClosed())) {
            logger.debug("dbh #" + serial + " closing conn " + conn.toString() + " to pool");
            conn.close();
          }
      } catch (SQLException se) {}
  }
}
