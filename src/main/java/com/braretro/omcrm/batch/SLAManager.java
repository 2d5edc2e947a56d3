/*
 * Builds the same per-class count report on the local BatchBase. For each class of the first data
 * model it prints the class name and its instance count, joined by a bar, to standard output once
 * setUp(args) has loaded the application.
 */
package com.braretro.omcrm.batch;

import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.util.ConfigException;

import java.sql.SQLException;

public class SLAManager extends BatchBase{

    void run() throws SQLException, ConfigException, QueryTreeException {
        ClassVO clsvos[] = app.getDataModelVOs()[0].getClassVOs();
        for (int i=0;i<clsvos.length;i++) {
            QueryTree q = new QueryTree();
            q.setRoot(0,clsvos[i].getName());
            // A QueryTreeException skips only this class's line, and the remaining classes still
            // print.
            try {
                q.prepareStatements();
                InstanceSet is = q.getInstanceIds(0);
                System.out.println(clsvos[i].getName()+"|"+is.getInstanceCount());
            } catch (QueryTreeException qte) {
                qte.printStackTrace();
            }

        }
    
    }
    
    public static void main(String[] args) {
        SLAManager slamgr;
        // Any exception from setUp or run is caught and printed here, so main returns normally
        // instead of ending with an uncaught exception.
        try {
            slamgr = new SLAManager();
            slamgr.setUp(args);
            slamgr.run();   
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
