/*
 * Selects every column of the v_contact view through the inherited browser and hands the rows to
 * an inline ResultsHandler, which walks them one by one and logs each. main must call setUp(args)
 * before run(). A failure anywhere in the query or the handler stops the program rather than being
 * skipped.
 */
package com.braretro.omcrm.batch;

import com.braretro.oms.dbh.ResultsHandler;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ViewVO;
import com.braretro.oms.sql.Field;
import com.braretro.oms.sql.SelectQuery;
import com.braretro.util.ConfigException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class QueryView extends com.braretro.oms.olapi.BatchBase {
        /**
         * Logs the first column of every row of v_contact as a long, so that column must be
         * numeric.
         */
        void run() throws SQLException, ConfigException, QueryTreeException {
            ViewVO contactview = (ViewVO) (Object) clbrowser.getClass("v_contact");
            SelectQuery sq = new SelectQuery();
            sq.setTarget(new Field[] {new Field("v_contact","*")});
            try {
                browser.executeQuery(sq,new ResultsHandler() {
                    public Object process(ResultSet rset) throws SQLException {
                        ResultSetMetaData rsmd = rset.getMetaData();
                        String tmp = rsmd.getColumnLabel(1);
                        // The column name replaces the label read just above, so an alias given in
                        // the query is not what the handler returns.
                        tmp = rsmd.getColumnName(1);
                        while(rset.next()) {
                            logger.info(rset.getLong(1));
                        }
                        // Returns the first column's name.
                        return tmp;
                    }
                });
            } catch(Exception e) {
                e.printStackTrace();
                // Any failure, including one thrown inside process(), is printed here and then
                // rethrown unchecked, which ends main.
                throw new RuntimeException(e);
            }
        }

        public static void main(String[] args) throws Exception  {
            QueryView qv = new QueryView();
			qv.setUp(args);
            qv.run();
        }

}
