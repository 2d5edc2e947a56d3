/*
 * Writes the loaded application object through a DebuggingObjectOutputStream, then prints the name
 * and instance count of every class of the first data model, joined by a bar. main must call
 * setUp(args) first, because both steps read app.
 */
package com.braretro.omcrm.batch;

import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.util.ConfigException;
import com.braretro.util.DebuggingObjectOutputStream;

import java.io.IOException;
import java.sql.SQLException;

public class Test extends com.braretro.oms.olapi.BatchBase{

    void run() throws SQLException, ConfigException, QueryTreeException {

        // An IOException from writing app is only printed, and the count report below runs either
        // way.
        try {
            DebuggingObjectOutputStream doos = new DebuggingObjectOutputStream();
            doos.writeObject(app);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ClassVO clsvos[] = app.getDataModelVOs()[0].getClassVOs();
        for (int i=0;i<clsvos.length;i++) {
            QueryTree q = new QueryTree();
            q.setRoot(0,clsvos[i].getName());
            // A QueryTreeException skips only this class's line. Other exceptions leave run and
            // propagate out of main.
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
        Test runsd = new Test();
        runsd.setUp(args);
        runsd.run();
    }
}
