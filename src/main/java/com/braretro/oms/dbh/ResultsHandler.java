/*
 * Callback that turns a JDBC ResultSet into an arbitrary result object.
 */
package com.braretro.oms.dbh;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultsHandler {
  Object process(ResultSet rs) throws SQLException;
}
