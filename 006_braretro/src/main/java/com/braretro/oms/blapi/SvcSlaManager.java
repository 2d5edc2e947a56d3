package com.braretro.oms.blapi;

import com.braretro.oms.blapi.alerts.AlertHelper;
import com.braretro.oms.olapi.QueryTree;
import com.braretro.oms.olapi.beans.ClassVO;
import com.braretro.oms.olapi.beans.Instance;
import com.braretro.oms.olapi.beans.InstanceSet;
import com.braretro.oms.olapi.beans.SvcContext;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.mail.internet.InternetAddress;

public class SvcSlaManager extends BasicSvc {

    public static final int SLA_CHECK_INTERVAL_MINUTES = 30;
    public static final String ACTION_NAME = "slamanager";

    // Local variables that I don't want to pass around...even though it's a little dangerous
    Instance ai;
    Instance focus;
    // Alerting helper
    AlertHelper alerthlp = new AlertHelper(browser);

    /**
     * Snoozes the action item until the given activation date.
     * @param activationDate
     * @throws ServiceException
     */
    protected void snoozeAI(Date activationDate) throws ServiceException {
        ai.setValue("activation_date", activationDate);
        try {
            if (browser != null) {
                browser.update(ai);
            }
        } catch (Exception e) {
            ServiceException se = new ServiceException();
            se.initCause(e);
            throw se;
        }

    }

    /**
     * Close an action item
     *
     * @throws ServiceException
     *
     */
    protected void closeAI() throws ServiceException {
        ai.setValue("status", 2);
        try {
            if (browser != null) {
                browser.update(ai);
            }
        } catch (Exception e) {
            ServiceException se = new ServiceException();
            se.initCause(e);
            throw se;
        }
    }

    @Override
    public SvcContext exec(SvcContext sc) throws ServiceException {

        logger.debug("SLA: Exec: " + sc.toString());
        try {
            // Get the action item from the service context
            ai = (Instance) sc.get("action_item");
            // Get the "focus" object/instance for this action item
            focus = browser.getInstance(
                    (Long) ai.getValue("focus_type"),
                    (Long) ai.getValue("focus_id"));

            // Validate whether the focus object has all the required fields
            String[] fnames = {"escalation_level", "escalation_time", "escalation_time", "wfo2escalation_matrix"};
            for (String fname : fnames) {
                if (!focus.hasProperty(fname)) {
                    throw new ServiceException(
                            "Focus type " + focus.getClassname() + " does not have field " + fname);
                }
            }
        } catch (Exception e) {
            ServiceException se = new ServiceException("Exception processing Sla Action Item");
            se.initCause(e);
            throw se;
        }

        // If the object is closed (status 5 or 6), we need to cancel any
        // opened alerts related to this focus object and close this action item.
        int status = (Integer) focus.getValue("status");
        if ((status == 5) || (status == 6)) {

            // Close this action item
            closeAI();

            // Deactivate any SLA alerts associated with the focus object
            alerthlp.deactivate(focus);

            // Log that everything went OK, but no escalation was necessary
            logger.info("SLA: status Closed, no escalation: "
                    + focus.getClassname() + " #" + focus.getId());

            // Return the context with status "closed"
            // (to close the action item that invoked this service)
            sc.put("status", 2);

        } // Execute escalation if due time has passed...
        else {

            // Obtain the escalation time of the focus object
            Object et = focus.getValue("escalation_time");

            // If escalation time is not set, something is weird,
            // but we don't need to escalate anything...
            if (et == null) {

                // Log that no escalation was necessary
                logger.debug("No escalation time set");

                // Return the context unchanged
                return sc;

            } // Escalation needed... 
            else {

                // Obtain the escalation time of the focus object...
                Date escalationTime = (Date) et;

                // The "now" date...
                Date now = new Date();

                // Compare escalation time with now...
                // If escalation time has passed, REALLY escalate the focus object...
                if (escalationTime.getTime() < now.getTime()) {

                    // Log the escalation...
                    logger.info("SLA: Escalation: "
                            + focus.getClassname() + " #" + focus.getId());
                    // ... and really escalate it
                    escalate(escalationTime);

                } // We need to escalate at a later time, snooze the AI so it 
                // shows up in the action items panel for a later time.
                else {

                    // Log that we're going to wait until the escalation time has passed...
                    logger.info("SLA: due time not reached, Snooze... "
                            + focus.getClassname() + " #" + focus.getId());

                    // Snooze the AI so it shows up in the action items panel later.
                    snoozeAI(escalationTime);

                }

                // Return the context with status "pending" 
                // (to snooze the action item that invoked this service)
                sc.put("status", 3);

            }

        }

        // Service has executed OK, return the context with all the info.
        return sc;
    }// exec()

    /**
     * Real escalation process occurs here
     *
     * @throws ServiceException
     */
    protected void escalate(Date escalationTime) throws ServiceException {

        // Get the current escalation level from the focus object
        int escalationLevel = 0;
        try {
            escalationLevel = (Integer) focus.getValue("escalation_level");
        } catch (Throwable t) {
            // Escalation level not set: start from level 0
        }

        // Increment escalation level, both in DB and in memory
        focus.setValue("escalation_level", escalationLevel + 1);

        //  Obtain the escalation matrix information...
        //  What matrix is associated to this focus object?
        //  How many escalation levels?
        //  How much time until next escalation?
        //  Who to escalate to?
        Instance escalationMatrix = null;
        InstanceSet escalationLevels = null;
        InstanceSet escalationManagers = null;
        try {

            //  Now, find the matrix, matrix rows and managers...
            //        oms_escalation_matrix.oid@oms_escalation_matrix_row.row2matrix
            //        oms_escalation_matrix_row.escalation_level@escalation_level2manager
            logger.debug("Obtaining escalation matrix and levels...");

            // Build query tree
            QueryTree qt = new QueryTree(browser);
            qt.addBranch(0, "oms_escalation_matrix"); // Escalation matrix
            // Find the linked matrix...
            Long escalationMatrixOid = (Long) focus.getValue("wfo2escalation_matrix");
            if (escalationMatrixOid == null) // Use default
            {
                qt.addFilter(0, "default", 1, 1);
            } else // Use linked matrix
            {
                qt.addFilter(0, "oid", 1, escalationMatrixOid);
            }

            qt.addBranch(1, 0, "oms_escalation_matrix.oid@oms_escalation_matrix_row.row2matrix");
            // Filter the rows by the current escalation level
            qt.addFilter(1, "escalation_level", 5, escalationLevel);
            // We must order the results by escalation level...
            qt.addSort(1, "escalation_level", 9);

            // Now, find the managers...
            qt.addBranch(2, 1, "escalation_level2manager");

            // Execute the query tree search...
            qt.prepareStatements();

            // Finally, we should have everything in the tree of instances...
            // Escalation matrix
            InstanceSet matrixSet = qt.getInstanceIds(0);
            if (matrixSet.getInstanceCount() != 1) {
                throw new ServiceException("Found " + matrixSet.getInstanceCount()
                        + " escalation matrixes! (Expecting only 1)");
            }
            logger.debug("Found the escalation matrix!");
            escalationMatrix = matrixSet.getInstance(0);

            // Escalation matrix rows (levels)
            escalationLevels = qt.getInstanceSet(1);
            if (escalationLevels.getInstanceCount() < 1) {
                throw new ServiceException("No escalation levels defined! (Expecting at least 1)");
            }
            logger.debug("Found the escalation levels!");

            // Obtain the top escalation level (closest escalation time)
            Instance topEscalationLevel = escalationLevels.getInstance(0);

            // Calculate the next escalation time (duration is in minutes)
            // and update the escalation time of the focus object with the new value
            int escalationDuration;
            // Next escalation time will be needed in alerts...
            Date nextEscalation;
            try {

                escalationDuration = (Integer) topEscalationLevel.getValue("duration");
                // Add escalation duration to present moment
                Calendar c = new GregorianCalendar();
                c.add(Calendar.MINUTE, escalationDuration);
                nextEscalation = c.getTime();

                focus.setValue("escalation_time", nextEscalation);
            } catch (Exception e) {
                logger.error("Cannot set next escalation time "
                        + "(escalation row: " + topEscalationLevel.getId()
                        + "; object:" + focus.getClassId() + "#" + focus.getId()
                        + "). Exception:" + e.getLocalizedMessage());
                e.printStackTrace();
                throw e;
            }

            // Obtain the managers (employees to alert)
            escalationManagers = qt.getInstanceSet(2);
            if (escalationManagers.getInstanceCount() < 1) {
                throw new ServiceException("No escalation managers defined! (Expecting at least 1)");
            }
            logger.debug("Found the escalation managers!");
            // Retrieve the username of the focus object owner, for alerting
            ClassVO cvo = browser.getClass(focus.getClassId());
            Instance ownerUser = null;
            try {
                ownerUser = browser.getInstance("oms_user", (Long) focus.getValue("owner"));
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Send emails and alerts to the managers
            logger.info("Sending emails...");
            if ((escalationManagers != null)
                    && (escalationManagers.getInstanceCount() >= 1)) {
                logger.debug("inside if ");
                for (Instance escManagersEntry : escalationManagers.getInstances()) {
                    Instance escManagerEmployee = escManagersEntry;
                    try {
                        // Send email to each manager...
                        String email = (String) escManagerEmployee.getValue("email");
                        String lang = (String) escManagerEmployee.getValue("lang");

                        HashMap<String, Object> values = new HashMap<String, Object>();
                        values.put("classname", cvo.getLabel());
                        values.put("id", focus.getId());
                        values.put("title", focus.getValue("title"));
                        values.put("description", focus.getValue("description"));
                        values.put("escalation_level", escalationLevel);
                        values.put("escalation_time", escalationTime.toGMTString());
                        if (ownerUser != null) {
                            values.put("owner", ownerUser.getValue("username"));
                        } else {
                            values.put("owner", "");
                        }

                        // Finally, send the email
                        if ((email != null) && (email.contains("@"))) {
                            SvcSendMail.sendDocumentJavaMail(
                                    browser,
                                    new InternetAddress(email),
                                    null,
                                    null,
                                    "escalation",
                                    lang,
                                    values);
                        }

                        // Create an alert for manager's dashboard...
                        logger.debug("Creating alert");
                        String alertText = "Service SLA Manager: Escalation Notice "
                                + cvo.getLabel() + " #" + focus.getId() + " - "
                                + focus.getValue("title");

                        // Send alert to each manager
                        alerthlp.insertAlert(alertText,
                                escManagerEmployee.getId(),
                                new Long(0),
                                escalationTime,
                                nextEscalation,
                                1,
                                focus);

                        logger.debug("Done with the alert");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Throw the exception
                        ServiceException se = new ServiceException();
                        se.initCause(e);
                        throw se;
                    }

                }

            }

            // Save in database the escalation level in the focus obj.
            logger.info("Updating focus...");
            browser.update(focus);

            // Prepare the action item to be snoozed up until the next escalation time.
            logger.info("Updating action item escalation time");
            snoozeAI((Date) focus.getValue("escalation_time"));

            // All OK
        } catch (Exception e) {
            ServiceException se = new ServiceException("Error trying to retrieve escalation details");
            se.initCause(e);
            throw se;

        }

    } // escalate()
    
    public static void main(String[] args){
    }//main()

} //SvcSlaManager
