/*
 * Stores, lists and switches off alerts kept in oms_alert, all through the CLBrowser given to the
 * constructor. insertAlert ties each alert to a focus instance by that instance's class id and id,
 * and deactivate later finds alerts by the same pair. getPendingAlerts returns only rows whose
 * status is 1, and deactivate replaces that value with 0.
 */
package com.braretro.oms.blapi.alerts;

import com.braretro.oms.olapi.CLBrowser;
import com.braretro.oms.olapi.DataException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.sql.Filter;
import com.braretro.oms.sql.Operator;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;

public class AlertHelper
{
    CLBrowser browser;

    public AlertHelper(CLBrowser browser)
    {
        this.browser = browser;
    }

    /**
     * Inserts an alert into oms_alert for the given employee and/or employee group,
     * attached to the supplied focus instance.
     * @param text
     * @param targetEmployee
     * @param targetEmpGroup
     * @param activation
     * @param deactivation
     * @param status
     * @param focus
     * @throws RemoteException
     * @throws DataException
     * @throws SQLException
     */
    public void insertAlert(String text,
        Long targetEmployee,
        Long targetEmpGroup,
        Date activation,
        Date deactivation,
        Integer status,
        Instance focus)
        throws RemoteException, DataException, SQLException
    {
        Instance alert = new DataInstance(browser.getClass("oms_alert"));
        alert.setAutomaticFields();
        // A null target leaves that column unset rather than storing null, so the employee, the
        // group, both or neither may be given.
        if (targetEmployee != null)
            alert.setValue("employee", targetEmployee);
        if (targetEmpGroup != null)
            alert.setValue("employee_group", targetEmpGroup);
        alert.setValue("activation_time", activation);
        alert.setValue("deactivation_time", deactivation);
        alert.setValue("text", text);
        // focus must not be null, and its class id and id are the pair that deactivate matches on.
        alert.setValue("focus_type", focus.getClassId());
        alert.setValue("focus_id", focus.getId());
        alert.setValue("status", status);
        browser.create(alert);
    }

    public InstanceSet getPendingAlerts(Long employee, Long group) throws QueryTreeException
    {
        QueryTree qt = new QueryTree(browser);
        qt.setRoot(0, "oms_alert");
        Filter[] filts = new Filter[5];
        // Each IN filter accepts the stored value 0 or the given id, so a row whose employee is 0
        // matches whatever employee is passed.
        filts[0] = new Filter("oms_alert", "employee", Operator.IN, new Long[] { new Long(0), employee });
        filts[1] = new Filter("oms_alert", "employee_group", Operator.IN, new Long[] { new Long(0), group });
        
        // Together with the next filter this keeps only alerts whose window holds now: an alert
        // with activation at 9:00 and deactivation at 10:00 is returned at 9:00 but not at 10:00.
        filts[2] = new Filter("oms_alert", "activation_time", Operator.LE, new Date());
        filts[3] = new Filter("oms_alert", "deactivation_time", Operator.GT, new Date());
        filts[4] = new Filter("oms_alert", "status", Operator.EQUAL, new Integer(1));
        qt.addFilter(0, filts);
        qt.prepareStatements();
        return qt.getInstanceSet(0);
    }
    
    public void deactivate(Instance focus)
    {
        try
        {
            // Sets status to 0 on every alert with this focus, whatever its target, which drops
            // those alerts from getPendingAlerts; failures are only printed, so the caller gets no
            // signal.
            browser.executeTextNoReturn("update oms_alert set status=0 where focus_id=" + focus.getId() + " and focus_type=" + focus.getClassId() + ";");
            
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
}
