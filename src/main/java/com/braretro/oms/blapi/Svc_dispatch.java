/*
 * Moves a work item into a named queue. exec unmarshalls focus, user and class, and reads the
 * target queue name from "ARG_queue". A missing or empty name returns RetCode 1 and a message
 * instead of throwing. dispatch looks the queue up by name, sets the "open-dispatched" status and
 * detaches the item from all current queues and folders. It then links the item to the target
 * queue and saves this with an activity describing the move. Relation names drop the class name's
 * first two characters.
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

public class Svc_dispatch extends BasicSvc {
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
			String targetQueueName = (String) ctx.get("ARG_queue");
			// Bad input is reported through RetCode and RetMessage, not an exception, so the
			// caller must check RetCode.
			if ((targetQueueName == null) || (targetQueueName.length() == 0)) {
				ctx.put("RetCode", new Integer(1));
				ctx.put("RetMessage", "Queue is not set.");
				return ctx;
			}
			return dispatch(clsvo, focus, user, targetQueueName, ctx);
		} catch (Exception e) {
			ServiceException se = new ServiceException(e.getLocalizedMessage());
			se.initCause(e);
			throw se;
		}
	}

	public SvcContext dispatch(ClassVO clsvo, Instance focus, Instance user,
			String targetQueueName, SvcContext ctx) throws QuerySaveException,
			RemoteException, SQLException, ServiceException, QueryTreeException {

		// dispatch is public and repeats the check, so direct callers get the same RetCode 1
		// reply.
		if ((targetQueueName == null) || (targetQueueName.length() == 0)) {
			ctx.put("RetCode", new Integer(1));
			ctx.put("RetMessage", "Queue is not set.");
			return ctx;
		} else {
			// The queue is found by its "name" property in t_m_queue. With no match the method
			// returns RetCode 1 before anything is changed.
			Instance queue = browser.getInstance("t_m_queue", "name",
					targetQueueName);
			if (queue == null) {
				ctx.put("RetCode", new Integer(1));
				ctx.put("RetMessage", "Queue not found.");
				return ctx;
			}
			QueryTree qt = new QueryTree();
			qt.setRoot(0, clsvo.getName());
			qt.addFilter(0, clsvo.getPropertyNames()[0], Operator.EQUAL, new Long(focus
					.getId()));
			qt.addBranch(1, 0, clsvo.getName().substring(2)+"2queue");
			qt.addBranch(2, 0, clsvo.getName().substring(2)+"2folder");
			qt.prepareStatements();
			InstanceSet currQueues = qt.getInstanceSet(1);
			InstanceSet currFolders = qt.getInstanceSet(2);
			if (queue == null)
				throw new ServiceException("Queue not found for dispatch "
						+ targetQueueName);
			QuerySave qs = new QuerySave();
			ListVO lvoStatus;
			try {
				lvoStatus = browser.getListByName("wfo_status");
				if (lvoStatus == null) throw new ListNotFoundException("wfo_status");
			} catch (ListNotFoundException e) {
				throw new RuntimeException(e);
			}
			ListElmVO elmvo = lvoStatus.getListElmByName("open-dispatched");
			focus.setValue("status", elmvo.getValue());

			// Record the dispatch as an activity
			Instance activity = ActivityHelper.getActivityInstance(browser, user, ctx,
					focus);
			// For target "Support" the activity text is "Dispatched to queue Support".
			activity.setValue("text", "Dispatched to queue " + targetQueueName);
			qs.addInstance(0, focus);
			// Slots: 0 item, 1 target queue, 2 old queues, 3 old folders, 4 activity, 5 user.
			qs.addInstanceRO(1, queue);

			// Unrelate wfo from previous queues...
			if ((currQueues != null) && (currQueues.getInstanceCount() > 0)) {
				qs.addInstanceSetRO(2, currQueues);
				qs.unrelateInstances(0, 2, clsvo.getName().substring(2)+"2queue");
			}
			// Unrelate wfo from previous case folders
			if ((currFolders != null) && (currFolders.getInstanceCount() > 0)) {
				// Folder links are also removed, so a dispatched item belongs to no folder until
				// it is accepted again.
				qs.addInstanceSetRO(3, currFolders);
				qs.unrelateInstances(0, 3, clsvo.getName().substring(2)+"2folder");
			}

			// Relate wfo to queue
			qs.relateInstancesOMS(0, 1, clsvo.getName().substring(2)+"2queue", null, null, true);

			// Relate activity to user
			qs.addInstance(4, activity);
			qs.addInstanceRO(5, user);
			qs.relateInstancesM2O(4, 5, "t_activity.user_id@oms_user.id");

			// Do the job...
			qs.prepareStatements();
			// The unlinking, the new queue link, the status change and the activity are all
			// written in this single save.
			qs.save();
			ctx.put("RetCode", new Integer(0));
			ctx.put("RetMessage", "Operation successfull");
			return ctx;
		}
	}
}
