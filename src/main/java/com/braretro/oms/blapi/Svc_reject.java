/*
 * Sends a case back to its owner. exec casts focus, user and class straight from the context,
 * without the unmarshalling the other services use, and wraps any exception in a ServiceException.
 * reject queries the case's queues, folders and owner, and the owner's folder named "Default". It
 * sets the "open-rejected" status, detaches the case from all queues and folders, and relates it
 * to that Default folder. It then saves this with an activity. The relation names are the fixed
 * "case2..." names, not derived from the class name.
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

public class Svc_reject extends BasicSvc {
	public SvcContext exec(SvcContext ctx) throws ServiceException {
		try {
			logger.debug(ctx.toString());
			String name = (String) ctx.get("ActionCommandKey");
			Instance focus = (Instance) ctx.get("focus");

			Instance user = (Instance) ctx.get("user");
			ClassVO clsvo = (ClassVO) ctx.get("class");
			return reject(clsvo, focus, user, ctx);
		} catch (Exception e) {
			ServiceException se = new ServiceException(e.getLocalizedMessage());
			se.initCause(e);
			throw se;
		}
	}

	public SvcContext reject(ClassVO clsvo, Instance focus, Instance user,
			SvcContext ctx) throws QuerySaveException, RemoteException,
			SQLException, ServiceException, QueryTreeException {
		QueryTree qt = new QueryTree();
		qt.setRoot(0, clsvo.getName());
		// The filter on the first property name, matched to the focus id, keeps only this case in
		// root node 0.
		qt.addFilter(0, clsvo.getPropertyNames()[0], Operator.EQUAL, new Long(focus.getId()));
		qt.addBranch(1, 0, "case2queue");
		qt.addBranch(2, 0, "case2folder");
		qt.addBranch(3, 0, "case2owner");
		// Node 4 hangs off the owner node 3, so it holds the owner's Default folders, not the
		// calling user's.
		qt.addBranch(4, 3, "user2folder");
		qt.addFilter(4, "name", Operator.EQUAL, "Default");
		qt.prepareStatements();
		InstanceSet currQueues = qt.getInstanceSet(1);
		InstanceSet currFolders = qt.getInstanceSet(2);
		InstanceSet caseOwnerIS = qt.getInstanceSet(3);
		InstanceSet defFolderIS = qt.getInstanceSet(4);
		Instance activity = ActivityHelper.getActivityInstance(browser, user,
				ctx, focus);

		QuerySave qs = new QuerySave();
		ListVO lvoStatus;
		try {
			lvoStatus = browser.getListByName("wfo_status");
			if (lvoStatus == null) throw new ListNotFoundException("wfo_status");
		} catch (ListNotFoundException e) {
			throw new RuntimeException(e);
		}
		ListElmVO elmvo = lvoStatus.getListElmByName("open-rejected");
		focus.setValue("status", elmvo.getValue());
		// Slots: 0 case, 1 old queues, 2 old folders, 3 owner's Default folder, 4 activity, 5
		// user.
		qs.addInstance(0, focus);
		if ((currQueues != null) && (currQueues.getInstanceCount() > 0)) {
			qs.addInstanceSetRO(1, currQueues);
			qs.unrelateInstances(0, 1, "case2queue");
		}

		if ((currFolders != null) && (currFolders.getInstanceCount() > 0)) {
			qs.addInstanceSetRO(2, currFolders);
			qs.unrelateInstances(0, 2, "case2folder");
		}

		// Exactly one Default folder is required. With no owner, or an owner with zero or several
		// Default folders, this throws before save, so nothing is written. The status set on focus
		// above stays only in memory.
		if ((defFolderIS != null) && (defFolderIS.getInstanceCount() == 1)) {
			qs.addInstance(3, defFolderIS.getInstance(0));
			qs.relateInstancesOMS(0, 3, "case2folder", null, null, true);
		} else {
			ServiceException se = new ServiceException(
					"You cannot reject this case: it has no owner.");
			throw se;
		}

		qs.addInstance(4, activity);
		qs.addInstanceRO(5, user);
		qs.relateInstancesM2O(4, 5, "t_activity.user_id@oms_user.id");
		// The unlinking, the new folder link, the status change and the activity are written
		// together in this one save.
		qs.prepareStatements();
		qs.save();
		ctx.put("RetCode", new Integer(0));
		ctx.put("RetMessage", "Operation successfull");
		return ctx;
	}

}
