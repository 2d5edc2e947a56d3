/*
 * Caches prepared statements keyed by their SQL text so that callers can reuse them.
 */
package com.braretro.oms.dbh;

import com.braretro.util.CacheHashMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

public class StatementMgrImpl implements StatementManager{

  private static final int PSTMT_CACHE_SIZE = 500;
  Map<String, PreparedStatement> pstmtMap = new CacheHashMap(PSTMT_CACHE_SIZE/2, PSTMT_CACHE_SIZE, 0.75F, true);

  public StatementMgrImpl() {
  }

  public PreparedStatement getPS(Connection conn, String sql) throws SQLException {
    PreparedStatement ps = pstmtMap.get(sql);
    // A cached statement is reused only when it was prepared on the same connection; otherwise a
    // fresh one is prepared, but it is not cached until savePS is called.
    if ((ps == null)||(ps.getConnection() != conn))
      ps = conn.prepareStatement(sql);
    return ps;
  }

  public void savePS(String sql, PreparedStatement ps) {
    this.pstmtMap.put(sql, ps);
  }
}
