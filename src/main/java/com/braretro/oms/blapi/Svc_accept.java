/*
 * Takes a work item for the calling user. exec reads focus, user and class from the context,
 * unmarshalls them and passes them to accept. accept sets the item's owner and its "open-assigned"
 * status, then runs one QueryTree for the item's current queues and folders and the user's folder
 * named "Default". It builds one QuerySave that detaches the item from every queue and folder,
 * attaches it to a Default folder and stores an activity linked to the user. Relation names come
 * from the class name minus its first two characters, so "t_case" gives "case2queue" and
 * "case2folder".
 */
package com.braretro.oms.blapi;

import com.braretro.oms.olapi.ListNotFoundException;
import com.braretro.oms.olapi.QuerySave;
import com.braretro.oms.olapi.QuerySaveException;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.QueryTreeException;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.DataInstance;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.ListElmVO;
import com.braretro.oms.olapi.beans.ListVO;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.oms.sql.Operator;

import java.rmi.RemoteException;
import java.sql.SQLException;

public class Svc_accept extends BasicSvc {
	/**
	 * Any exception, including a ClassCastException from a context value of the wrong type,
	 * becomes a ServiceException that keeps the original as its cause.
	 */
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
			return accept(clsvo,focus,user, ctx);
		} catch (Exception e) {
			ServiceException se = new ServiceException(e.getLocalizedMessage());
			se.initCause(e);
			throw se;
		}
	}

	public SvcContext accept(ClassVO clsvo, Instance focus, Instance user,
			SvcContext ctx) throws QuerySaveException, RemoteException,
			SQLException, ServiceException, QueryTreeException {
		// The owner is the user's value at index 0. The status below is the stored value of the
		// list element, not its name.
		focus.setValue("owner", user.getValue(0));
		ListVO lvoStatus;
		try {
			// A missing "wfo_status" list becomes an unchecked exception here, which exec still
			// catches and wraps.
			lvoStatus = browser.getListByName("wfo_status");
			if (lvoStatus == null) throw new ListNotFoundException("wfo_status");
		} catch (ListNotFoundException e) {
			throw new RuntimeException(e);
		}
		ListElmVO elmvo = lvoStatus.getListElmByName("open-assigned");
		focus.setValue("status", elmvo.getValue());
				Instance activity = ActivityHelper.getActivityInstance(browser, user, ctx,
				focus);

		// Node 0 is the focus instance itself. Node 2 is a separate oms_user node filtered to this
		// user, so node 3 holds that user's folders named "Default". Node 4 holds the item's
		// current folders. Result sets are read only after prepareStatements.
		QueryTree qt = new QueryTree();
		qt.setRoot(0, focus);
		qt.addBranch(1, 0, clsvo.getName().substring(2)+"2queue");
		qt.addBranch(2, "oms_user");
		qt.addFilter(2, "id", Operator.EQUAL, new Long(user.getId()));
		qt.addBranch(3, 2, "user2folder");
		qt.addFilter(3, "name", Operator.EQUAL, "Default");
		qt.addBranch(4, 0, clsvo.getName().substring(2)+"2folder");
		qt.prepareStatements();
		InstanceSet currQueues = qt.getInstanceSet(1);
		InstanceSet defaultFolderIS = qt.getInstanceSet(3);
		InstanceSet currFolders = qt.getInstanceSet(4);
		// QuerySave slots: 0 item, 1 old queues, 2 old folders, 3 an existing Default folder or 4
		// a new one, 5 activity, 6 user.
		QuerySave qs = new QuerySave();
		qs.addInstance(0, focus);
		StringBuffer sourceQueueNames;
		// Queue names are joined with commas, so queues "Sales" and "Support" give
		// "Sales,Support". With no queue the text reads "[not in any queue]".
		if ((currQueues != null) && (currQueues.getInstanceCount() > 0)) {
			sourceQueueNames = new StringBuffer();
			for (Instance queue : currQueues.getInstances()){
				if (sourceQueueNames.length() != 0) sourceQueueNames.append(',');
				sourceQueueNames.append(queue.getValue("name"));
			}
			qs.addInstanceSetRO(1, currQueues);
			qs.unrelateInstances(0, 1, clsvo.getName().substring(2)+"2queue");
		} else
			sourceQueueNames = new StringBuffer("[not in any queue]");
		activity.setValue("text", "Accepted from queue(s) " + sourceQueueNames);
		
		// Old folder links are removed in the same save that adds the Default folder link, using
		// the same relation name.
		if ((currFolders != null) && (currFolders.getInstanceCount() > 0)) {
			qs.addInstanceSetRO(2, currFolders);
			qs.unrelateInstances(0, 2, clsvo.getName().substring(2)+"2folder");
		}
		// --------------- Attach case to default folder
		if ((defaultFolderIS != null)
				&& (defaultFolderIS.getInstanceCount() == 1)) {
			qs.addInstanceSetRO(3, defaultFolderIS);
			qs.relateInstancesM2O(0, 3, clsvo.getName().substring(2)+"2folder");
		} else {
			// No Default folder yet: create one for the user and attach the case to it
			DataInstance diDefFolder = new DataInstance(browser
					.getClass("t_m_folder"));
			diDefFolder.setValue("name", "Default");
			diDefFolder.setValue("level", new Long(1));
			diDefFolder.setValue("owner", user.getValue(0)); // assign Default
			// folder to user
			qs.addInstance(4, diDefFolder);
			qs.relateInstancesM2O(0, 4, clsvo.getName().substring(2)+"2folder");
		}
		// The activity is linked to the user many-to-one through t_activity.user_id.
		qs.addInstance(5, activity);
		qs.addInstanceRO(6, user);
		qs.relateInstancesM2O(5, 6, "t_activity.user_id@oms_user.id");
		// Nothing reaches the database until save. All the relate and unrelate steps above are
		// only queued in qs.
		qs.prepareStatements();
		qs.save();
		// RetCode 0 marks success for the caller.
		ctx.put("RetCode", new Integer(0));
		ctx.put("RetMessage", "Operation successfull");
		return ctx;
	}

}
