/*
 * Processes one SLA action item taken from the service context. It loads the object the item
 * points at, then does one of three things. If the object's status is 5 or 6 it closes the item.
 * If the object's escalation time has passed it escalates. Otherwise it postpones the item until
 * that time. Escalation raises the object's level, picks the matching escalation-matrix row, sets
 * the next escalation time from that row, mails and alerts the row's managers, then saves the
 * object and reschedules the item. ai and focus are set by exec and read by the other methods, so
 * those methods rely on exec having loaded both first.
 */
package com.braretro.oms.blapi;

import com.braretro.oms.blapi.alerts.AlertHelper;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.SvcContext;
import com.braretro.oms.sql.Operator;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.mail.internet.InternetAddress;

public class SvcSlaManager extends BasicSvc {
	public static final String ACTION_NAME = "slamanager";
	public static final int SLA_CHECK_INTERVAL_MINUTES = 30;

	/**
	 * The action item currently being processed. exec assigns it before any other method reads it.
	 */
	Instance ai;
	Instance focus;
	AlertHelper alerthlp = new AlertHelper(browser);

	/**
	 * Postpones the item by moving its activation date. The update is skipped when there is no
	 * browser, and any update failure is rethrown wrapped in a ServiceException.
	 */
	protected void snoozeAI(Date activationDate) throws ServiceException{
		ai.setValue("activation_date", activationDate);
		try{
			if (browser!=null)
				browser.update(ai);
		}catch (Exception e) {
			ServiceException se= new ServiceException();
			se.initCause(e);
			throw se;
		}
	}
	/**
	 * Marks the item as successful. It uses the same no-browser skip and exception wrapping as
	 * snoozeAI.
	 */
	protected void closeAI() throws ServiceException{
		ai.setValue("status", Status.STATUS_SUCCESS);
		try{
			if (browser!=null)
				browser.update(ai);
		}catch (Exception e) {
			ServiceException se= new ServiceException();
			se.initCause(e);
			throw se;
		}
	}
	public SvcContext exec(SvcContext sc) throws ServiceException {
		logger.debug("SLA: Exec: " + sc.toString());
		try {
			ai = (Instance) sc.get("action_item");
			// focus_type and focus_id must both be Long values. Otherwise the cast fails inside
			// this try and surfaces as the wrapped ServiceException below.
			focus = browser.getInstance(((Long) ai.getValue("focus_type")).longValue(), ((Long) ai.getValue("focus_id")).longValue());
			String[] fnames = new String[] { "escalation_level", "escalation_time", "escalation_time", "wfo2escalation_matrix" };
			for (String fname : fnames) {
				// Checked up front so that escalate can read and write these fields on the focus
				// class.
				if (!focus.hasProperty(fname))
					throw new ServiceException("Focus type " + focus.getClassname() + " does not have field " + fname);
			}
		} catch (Exception e) {
			ServiceException se = new ServiceException("Exception processing Sla Action Item");
			se.initCause(e);
			throw se;
		}
		// status must be a non-null Integer. Unlike the lookups above, a failure here is not
		// wrapped.
		int status = ((Integer) focus.getValue("status")).intValue();
		// Statuses 5 and 6 are treated as closed, as the log line says. The item is finished and
		// the object's alerts are turned off, with no escalation.
		if(status == 5 || status == 6){
			closeAI();
			alerthlp.deactivate(focus);
			logger.info("SLA: status Closed, no escalation: " + focus.getClassname() + " #" + focus.getId());
			sc.put("status", Status.STATUS_SUCCESS);
		}else{
			Object et = focus.getValue("escalation_time");
			// With no escalation time, the context is returned without a status and the item is
			// left unchanged.
			if (et == null) {
				logger.debug("No escalation time set");
				return sc;
			}
			Date escalationTime = (Date) et;
			Date now = new Date();
			// Example: with an escalation time of 10:00, a run at 10:05 escalates, while a run at
			// 9:55 postpones the item to 10:00. Either way the item is marked for reprocessing.
			if (escalationTime.getTime() < now.getTime()){
				logger.info("SLA: Escalation: " + focus.getClassname() + " #" + focus.getId());
				escalate(escalationTime);
			}else{
				logger.info("SLA: due time not reached, Snooze... " + focus.getClassname() + " #" + focus.getId());
				snoozeAI(escalationTime);
			}
			sc.put("status", Status.STATUS_PENDING_REPROCESSING);
		}
		return sc;
	}

	protected void escalate(Date escalationTime) throws ServiceException {
		// A missing or non-Integer level counts as 0, so the first escalation moves the object to
		// level 1.
		int escalationLevel = 0;
		try {
			escalationLevel = ((Integer) focus.getValue("escalation_level")).intValue();
		} catch (Throwable t) {
			; //it's ok!
		}

		// Only the in-memory object changes here. It is saved near the end, after every mail and
		// alert has gone out.
		focus.setValue("escalation_level", escalationLevel + 1);
		Instance escalationMatrix = null;
		InstanceSet escalationLevels = null;
		InstanceSet escalationManagers = null;
		try {
			logger.debug("Obtaining escalation matrix and levels...");
			QueryTree qt = new QueryTree(browser);
			qt.addBranch(0, "oms_escalation_matrix");

			Long escalationMatrixOid = (Long) focus.getValue("wfo2escalation_matrix");
			// An object with no matrix falls back to the matrix flagged default. Exactly one
			// matrix must match, which is checked below.
			if (escalationMatrixOid == null) {
				//Get a default escalation list ("default" checkbox must be checked in the escalation matrix object instance)
				qt.addFilter(0, "default", Operator.EQUAL, Integer.valueOf(1));
			} else {
				//Get this matrix list
				qt.addFilter(0, "oid", Operator.EQUAL, escalationMatrixOid);
			}

			//Add escalation levels, order by level asc
			qt.addBranch(1, 0, "oms_escalation_matrix.oid@oms_escalation_matrix_row.row2matrix");
			// The filter uses the level from before the increment. The descending sort puts the
			// highest row not above that level first. Example: old level 2 with rows at levels 0,
			// 1 and 3 returns rows 1 then 0, so row 1 is used.
			qt.addFilter(1, "escalation_level", Operator.LE, Integer.valueOf(escalationLevel));
			qt.addSort(1, "escalation_level", Operator.DESC);
			// Branch 2 reaches the managers linked to the escalation rows found in branch 1.
			qt.addBranch(2, 1, "escalation_level2manager");
			qt.prepareStatements();
			InstanceSet matrixSet = qt.getInstanceIds(0);
			if (matrixSet.getInstanceCount() != 1) {
				throw new ServiceException("Found " + matrixSet.getInstanceCount() + " escalation matrixes! (Expecting only 1)");
			}
			logger.debug("Found the escalation matrix!");
			escalationMatrix = matrixSet.getInstance(0);
			escalationLevels = qt.getInstanceSet(1);
			if (escalationLevels.getInstanceCount() < 1) {
				throw new ServiceException("No escalation levels defined! (Expecting at least 1)");
			}
			logger.debug("Found the escalation levels!");
			Instance topEscalationLevel = escalationLevels.getInstance(0);
			Date nextEscalation;
			try {
				// The next escalation is the current time plus the row's duration in minutes, not
				// the missed time plus it. For example, a duration of 60 at 10:05 gives 11:05. A
				// missing duration aborts the whole escalation.
				int escalationDuration = ((Integer) topEscalationLevel.getValue("duration")).intValue();
				Calendar c = new GregorianCalendar();
				c.add(Calendar.MINUTE, escalationDuration);
				nextEscalation = c.getTime();
				focus.setValue("escalation_time", nextEscalation);
			} catch (Exception e) {
				logger.error("Cannot set next escalation time (escalation row: " + topEscalationLevel.getId() + "; object:" + focus.getClassId() + "#" + focus.getId() + "). Exception:"
						+ e.getLocalizedMessage());
				e.printStackTrace();
				throw e;
			}

			escalationManagers = qt.getInstanceSet(2);
			if (escalationManagers.getInstanceCount() < 1) {
				throw new ServiceException("No escalation managers defined! (Expecting at least 1)");
			}
			logger.debug("Found the escalation managers!");

			ClassVO cvo = browser.getClass(focus.getClassId());
			Instance ownerUser = null;
			try {
				// A missing or unreadable owner is tolerated, and the mail then carries an empty
				// owner name.
				ownerUser = browser.getInstance("oms_user", ((Long) focus.getValue("owner")).longValue());
			} catch (Throwable t) {
				t.printStackTrace();
				//ignore
			}
			logger.info("Sending emails...");
			if (escalationManagers != null && escalationManagers.getInstanceCount() >= 1) {
				logger.debug("inside if ");
				// A manager gets a mail only if the email contains "@", but every manager gets an
				// alert. The first failure stops the loop, and the object is then not saved.
				for (Instance escManagerEmployee : escalationManagers.getInstances()) {
					try {
						String email = (String) escManagerEmployee.getValue("email");
						String lang = (String) escManagerEmployee.getValue("lang");
						HashMap<String, Object> values = new HashMap<String, Object>();
						values.put("classname", cvo.getLabel());
						values.put("id", focus.getId());
						values.put("title", focus.getValue("title"));
						values.put("description", focus.getValue("description"));
						// The mail reports the level from before the increment and the escalation
						// time that was missed, not the new one.
						values.put("escalation_level", escalationLevel);
						values.put("escalation_time", escalationTime.toGMTString());
						if (ownerUser != null)
							values.put("owner", ownerUser.getValue("username"));
						else
							values.put("owner", "");
						if (email != null && email.contains("@"))
							SvcSendMail.sendDocumentJavaMail(browser, new InternetAddress(email),null, null,"escalation", lang, values );
						logger.debug("Creating alert");
						String alertText = "Service SLA Manager: Escalation Notice " + cvo.getLabel() + " #" + focus.getId() + " - " + focus.getValue("title");
						alerthlp.insertAlert(alertText, escManagerEmployee.getId(), new Long(0), escalationTime, nextEscalation, 1, focus);
						logger.debug("Done with the alert");
					} catch (Exception e) {
						e.printStackTrace();
						ServiceException se = new ServiceException();
						se.initCause(e);
						throw se;
					}
				}
			}
			logger.info("Updating focus...");
			// The object is saved first. The item is then postponed to the new escalation time, so
			// it is checked again at that time.
			browser.update(focus);
			logger.info("Updating action item escalation time");
			snoozeAI((Date) focus.getValue("escalation_time"));

		} catch (Exception e) {
			ServiceException se = new ServiceException("Error trying to retrieve escalation details");
			se.initCause(e);
			throw se;
		}
	}

	public static void main(String[] args) {
		 
	}

}
