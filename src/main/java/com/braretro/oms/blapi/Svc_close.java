/*
 * Closes a work item. exec unmarshalls focus, user and class and passes them to close, wrapping
 * any exception in a ServiceException. close reloads the item with its queues, folders and owner,
 * sets the "closed" status, closed_by and close_time, and detaches the item from every queue and
 * folder. It saves the item together with an activity linked to the user in one QuerySave. Unlike
 * accept, no folder is attached afterwards, so a closed item sits in no queue or folder.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.ListNotFoundException;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.oms.sql.Operator;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class Svc_close extends BasicSvc {
	public SvcContext exec(SvcContext ctx) throws ServiceException {
		try {
			logger.debug(ctx.toString());
			String name = (String) ctx.get("ActionCommandKey");
			Object val = ctx.get("focus");
			val = unmarshallInstance(val);
			Instance focus=(Instance) val;
			val = ctx.get("user");
			val = unmarshallInstance(val);
			Instance user = (Instance) val;
			val = ctx.get("class");
			val = unmarshallClassVO(val);
			ClassVO clsvo = (ClassVO) val;
			return close(clsvo, focus, user, ctx);
		} catch (Exception e) {
			ServiceException se = new ServiceException(e.getLocalizedMessage());
			se.initCause(e);
			throw se;
		}
	}

	public SvcContext close(ClassVO clsvo, Instance focus, Instance user,
			SvcContext ctx) throws QuerySaveException, RemoteException,
			SQLException, ServiceException, QueryTreeException {
		QueryTree qt = new QueryTree();
		qt.setRoot(0, clsvo.getName());
		// The filter on the class's first property name, matched to the focus id, keeps only this
		// item in root node 0. For a class whose first property is "id", that means id =
		// focus.getId().
		qt.addFilter(0, clsvo.getPropertyNames()[0], Operator.EQUAL, new Long(focus.getId()));
		qt.addBranch(1, 0, clsvo.getName().substring(2)+"2queue");
		qt.addBranch(2, 0, clsvo.getName().substring(2)+"2folder");
		qt.addBranch(3, 0, clsvo.getName().substring(2)+"2owner");
		qt.prepareStatements();
		InstanceSet currQueues = qt.getInstanceSet(1);
		InstanceSet currFolders = qt.getInstanceSet(2);
		InstanceSet caseOwnerIS = qt.getInstanceSet(3);
		// The activity text is not set here, so the activity keeps whatever ActivityHelper puts in
		// it.
		Instance activity = ActivityHelper.getActivityInstance(browser, user, ctx,
				focus);
		QuerySave qs = new QuerySave();
		ListVO lvoStatus;
		try {
			lvoStatus = browser.getListByName("wfo_status");
			if (lvoStatus == null) throw new ListNotFoundException("wfo_status");
		} catch (ListNotFoundException e) {
			throw new RuntimeException(e);
		}
		ListElmVO elmvo = lvoStatus.getListElmByName("closed");
		// closed_by stores the user's id. close_time is the current time, taken from Date as a
		// Timestamp in milliseconds.
		focus.setValue("status", elmvo.getValue());
		focus.setValue("closed_by", user.getId());
		focus.setValue("close_time", new Timestamp(new Date().getTime()));
		// Slots: 0 item, 1 old queues, 2 old folders, 3 activity, 4 user.
		qs.addInstance(0, focus);
		if ((currQueues != null) && (currQueues.getInstanceCount() > 0)) {
			qs.addInstanceSetRO(1, currQueues);
			qs.unrelateInstances(0, 1, clsvo.getName().substring(2)+"2queue");
		}

		if ((currFolders != null) && (currFolders.getInstanceCount() > 0)) {
			qs.addInstanceSetRO(2, currFolders);
			qs.unrelateInstances(0, 2, clsvo.getName().substring(2)+"2folder");
		}

		qs.addInstance(3, activity);
		qs.addInstanceRO(4, user);
		qs.relateInstancesM2O(3, 4, "t_activity.user_id@oms_user.id");
		// Statements are prepared and then saved in one pass, so the status change and the
		// unlinking are written together.
		qs.prepareStatements();
		qs.save();
		ctx.put("RetCode", new Integer(0));
		ctx.put("RetMessage", "Operation successfull");
		return ctx;
	}

}
