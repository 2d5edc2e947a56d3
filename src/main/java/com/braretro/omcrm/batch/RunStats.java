/*
 * Prints one line per class of the first data model, giving the class name and its instance count
 * joined by a bar, for example t_case|42. main must call setUp(args) before run, because run reads
 * the inherited app.
 */
package com.braretro.omcrm.batch;

import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.util.ConfigException;

import java.sql.SQLException;

public class RunStats extends com.braretro.oms.olapi.BatchBase {
        void run() throws SQLException, ConfigException, QueryTreeException  {
            ClassVO clsvos[] = app.getDataModelVOs()[0].getClassVOs();
            for (int i=0;i<clsvos.length;i++) {
                QueryTree q = new QueryTree();
                q.setRoot(0,clsvos[i].getName());
                // Only a QueryTreeException is caught for each class, so that class is skipped and
                // the loop goes on. Any other exception leaves run and ends main.
                try {
                    q.prepareStatements();
                    InstanceSet is = q.getInstanceIds(0);
                    System.out.println(clsvos[i].getName()+"|"+is.getInstanceCount());
                } catch (QueryTreeException qte) {
                    qte.printStackTrace();
                }

            }
        }

        public static void main(String[] args) throws Exception  {
            RunStats runsd = new RunStats();
			runsd.setUp(args);
            runsd.run();
        }

}
