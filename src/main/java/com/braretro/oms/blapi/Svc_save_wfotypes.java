/*
 * Saves workflow objects of any class, passed in the context's focus as one Instance or an array.
 * Each object is stamped with creator and modification data and saved with an activity entry tied
 * to the acting user. If it has no owner, it gets one through that user. The code then makes sure
 * one oms_wfo index row exists for the object's class id and key. Last, it creates or refreshes a
 * "slamanager" action item that runs for one day. Any failure is wrapped in a ServiceException.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.blapi.helpers.OMSActionHelper;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.oms.sql.Operator;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Svc_save_wfotypes extends BasicSvc {
	private static final int SLA_GIVEUP_YEARS = 5;

	public SvcContext exec(SvcContext context) throws ServiceException {
        boolean isNew = false;
        Object oFocus = context.get("focus");
        Instance[] focus = null;
        if (oFocus instanceof Instance[])
            focus = (Instance[]) oFocus;
        else {
            // A single Instance is wrapped, so the loop below treats one object and many alike.
            focus = new Instance[] {(Instance) oFocus };
        }
        if (focus == null || focus.length == 0)
        	return null;
        for (int i = 0; i < focus.length; i++) {
        	Instance aWfoInstance = focus[i];
        	// The class comes from the instance itself; its name builds the owner relation and its
        	// id becomes focus_type in oms_wfo.
        	ClassVO wfotypeClassVO = browser.getClass(aWfoInstance.getClassname());            
            Instance aUser = (Instance) context.get("user");
            logger.debug("Context:"+context);
            Instance anActivity = ActivityHelper.getActivityInstance(browser, aUser, context, aWfoInstance);
            // New means the key (value 0) is null or 0; only then are the creation time, creator
            // and, where the class has it, escalation level 0 set.
            isNew = aWfoInstance.getValue(0)==null || ((Long) aWfoInstance.getValue(0)).longValue()==0;
            if (isNew) { 
                aWfoInstance.setValue("creation_time", new Timestamp((new Date()).getTime()));
                aWfoInstance.setValue("creator", aUser.getId());
                if (aWfoInstance.hasProperty("escalation_level"))            		
                	aWfoInstance.setValue("escalation_level", new Integer(0));
            }
            // The last modifier is set on every save, new or not.
            aWfoInstance.setValue("last_modified_by", aUser.getId());
            try {
                QuerySave qs = new QuerySave();
                qs.addInstance(0, aWfoInstance);
                qs.addInstance(1, anActivity);
                // The acting user is added read-only; it only supplies the id for the relations.
                qs.addInstanceRO(2, aUser);
                qs.relateInstancesM2O(1, 2, 
                		"t_activity.user_id@oms_user.id");
                if (aWfoInstance.getValue("owner")==null)
                	qs.relateInstancesM2O(0, 2, 
                			wfotypeClassVO.getName()+"."+"owner"+"@"+"oms_user"+"."+"id");                
                qs.prepareStatements();
                // a new object has its key only now
                anActivity.setValue("focus_id", aWfoInstance.getValue(0));
                qs.save();
                
                /* now, verify that an WFO entry has been made
                 * yet for the given type+focus
                 */ 
                 QueryTree qt = new QueryTree(browser);
                 // The lookup filters oms_wfo by class id and object key, and a new row is written
                 // only when none is found, so repeated saves never add a second one.
                 qt.addBranch(0, "oms_wfo");
                 qt.addFilter(0, "focus_type", Operator.EQUAL, new Long(wfotypeClassVO.getId()));
                 qt.addFilter(0, "focus_id", Operator.EQUAL, aWfoInstance.getValue(0));
                 qt.prepareStatements();
                 InstanceSet is = qt.getInstanceIds(0);
                 if (is==null || is.getInstanceCount()==0) {
                     /* 
                      * Add a new OMS_WFO entry in the database
                      */
                     Instance aWFO = new DataInstance(browser.getClass("oms_wfo"));
                     aWFO.setValue("focus_type", wfotypeClassVO.getId());
                     aWFO.setValue("focus_id", aWfoInstance.getValue(0));
                     aWFO.setValue("user_id", aUser.getValue(0));
                     aWFO.setValue("type", wfotypeClassVO.getName());
                     // The same QuerySave is cleared and reused to save just the new oms_wfo row.
                     qs.clear();
                     qs.addInstance(0, aWFO);
                     qs.save();
                 }
                 
                 /*
                  * Creating or updating the SLA manager action item:
                  * active from now, expiring one day later.
                  */
                OMSActionHelper helper = new OMSActionHelper(browser);
                // The item is built in full on each save and passed to insertOrUpdateActionItem
                // with the focused object.
                Instance ai = helper.newActionItem("slamanager");
                /* sets the date now */
        		Calendar c = new GregorianCalendar();
        		ai.setValue("activation_date", c.getTime());
        		/* set the initial interval(s) */
        		c.add(Calendar.DATE, 1);
        		// Expiration is one calendar day after activation: a save at 09:30 runs until
        		// 09:30 the next day.
        		ai.setValue("expiration_date", c.getTime());
        		ai.setValue("owner", aUser.getValue(0));
        		ai.setValue("status", Status.STATUS_NEW);
        		ai.setValue("process_count", 0); // a refreshed item overwrites the whole row
        		helper.insertOrUpdateActionItem(ai, null, focus[i]);
                
            } catch (Exception e) {
                e.printStackTrace();
                // The cause's message is copied into the text, and the original exception is kept
                // as the cause.
                ServiceException se = new ServiceException("Error on save (" + e.getLocalizedMessage() + ")");
                se.initCause(e);
                throw se;
            }
        }
        return context;
	}	
}
