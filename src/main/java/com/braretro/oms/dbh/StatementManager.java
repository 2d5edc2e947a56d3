/*
 * Contract for obtaining a PreparedStatement for SQL text on a connection and keeping it for
 * reuse.
 */
package com.braretro.oms.dbh;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface StatementManager {
  PreparedStatement getPS(Connection conn, String sql) throws SQLException;

  void savePS(String sql, PreparedStatement ps);
}
